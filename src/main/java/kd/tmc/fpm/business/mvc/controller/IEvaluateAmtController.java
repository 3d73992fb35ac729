package kd.tmc.fpm.business.mvc.controller;

import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecord;
import kd.tmc.fpm.business.mvc.service.dto.EvalLoadParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtDTO;

/**
 * 审定汇总计划金额的控制器。
 */
public interface IEvaluateAmtController {

    /**
     * 加载审定记录与待审定的汇总数据，交给视图显示。
     */
    void load(EvalLoadParamDTO param);

    /**
     * 加载一条汇总数据背后的下级数据，交给视图显示。
     */
    void loadWaitApprovedAmountAmtInfo(WaitApprovedAmountAmtDTO param);

    /**
     * 保存审定金额，再次打开时显示它们。
     */
    void save(ApprovedAmountRecord record);
}

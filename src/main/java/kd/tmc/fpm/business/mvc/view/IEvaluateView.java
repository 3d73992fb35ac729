package kd.tmc.fpm.business.mvc.view;

import java.util.List;

import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecordMore;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtInfoResultDTO;

/**
 * 审定表单的视图：控制器把加载的数据交给它显示。
 */
public interface IEvaluateView {

    /**
     * 显示审定记录与待审定的汇总数据。
     */
    void initialize(ApprovedAmountRecordMore record);

    /**
     * 显示当前汇总数据背后的下级数据。
     */
    void initializeSubEntry(List<WaitApprovedAmountAmtInfoResultDTO> resultList);

    /**
     * 显示错误信息。
     */
    void showErrMessage(List<String> errMessageList);

    /**
     * 显示成功提示。
     */
    void showSuccessMessage(String successMessage);
}

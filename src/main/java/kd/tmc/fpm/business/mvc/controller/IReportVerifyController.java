package kd.tmc.fpm.business.mvc.controller;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tmc.fpm.business.mvc.service.dto.ReportRuleCheckDTO;

/**
 * 报表校验控制器
 */
public interface IReportVerifyController {

    /**
     * 编报类型下启用的报表规则，按编码排序；ruleIds不为null时只取这些规则
     */
    List<DynamicObject> getReportRules(Long reportTypeId, List<Long> ruleIds);

    /**
     * 在单据数据上执行其报表规则：预警规则不通过时提示，强控规则不通过时显示校验结果，提交前校验时还中止操作
     */
    void ruleCheck(ReportRuleCheckDTO checkDTO, BeforeDoOperationEventArgs args);
}

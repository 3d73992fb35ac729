package kd.tmc.fpm.business.mvc.controller;

import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 计划调整管理控制器
 */
public interface IPlanChangeManageController {

    /**
     * 校验调整后计划的可用金额：有科目调整后可用金额为负时询问是否继续，并中止本次操作
     */
    void checkAdjustedAvailableAmt(List<Long> adjustIds, BeforeDoOperationEventArgs args);
}

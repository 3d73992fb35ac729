package kd.tmc.fpm.business.mvc.view;

import java.util.Map;

/**
 * 报表校验视图：校验控制器向它报告校验结果
 */
public interface IReportVerifyView {

    /**
     * 显示校验结果；verify_type说明结果的种类，其余参数为结果内容
     */
    void showVerifyResultDialog(Map<String, String> customShowParameter);

    /**
     * 显示成功提示
     */
    void showSuccessMessage(String message);

    /**
     * 显示警告提示
     */
    void showWarnMessage(String warnMessage);
}

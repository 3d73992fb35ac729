package kd.tmc.fpm.common.property;

/**
 * 业务采集审定单的属性。
 */
public class ApprovalDisposeProp {

    /**
     * 从收支采集单（fpm_inoutcollect）带入审定分录的字段；id 写入 entry_applyinfoid，其余写入 entry_字段名。
     */
    public static final String INOUT_COLLECT_SELECT_FIELDS = "id,billno,inoutdirection";
}

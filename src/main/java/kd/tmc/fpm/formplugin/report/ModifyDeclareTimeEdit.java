/*
 * Backs a dialog that sets a new declaration deadline (declaredeadline) on a batch of report
 * records. On creation it takes the record ids from the modify_declare_time parameter, keeps them
 * in the page cache under ids_pagecache, and bars past dates in the declaretime picker. On the
 * comfirm operation it reads those ids back, writes the chosen time to every record and returns
 * the result to the caller. The entity comes from the theForm parameter, or is fpm_report when
 * that is absent.
 */
package kd.tmc.fpm.formplugin.report;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.common.utils.FpmSerializeUtil;

/**
 * 报表停报:停报截止时间设置界面
 */
public class ModifyDeclareTimeEdit extends AbstractFormPlugin {

    private static final String THEFORM="theForm";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        // With no ids nothing is cached, so the later comfirm operation returns without saving
        // anything.
        List<Object> ids=fsp.getCustomParam("modify_declare_time");
        if(EmptyUtil.isEmpty(ids)){
            return;
        }
        getView().getPageCache().put("ids_pagecache",FpmSerializeUtil.serialize(ids));

        String customParam = fsp.getCustomParam(THEFORM);
        if(null==customParam){
            customParam="fpm_report";
        }
        // Records are loaded only to see whether any id still exists; the picker's minimum is
        // fixed at the moment the form opens and is not refreshed later.
        DynamicObject[] reports = BusinessDataServiceHelper.load(customParam, "id", new QFilter[]{new QFilter("id", "in", ids)});
        if (reports.length > 0) {
            DateTimeEdit dateTimeEdit =  getControl("declaretime");
            dateTimeEdit.setMinDate(new Date());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        if (Objects.equals(operateKey, "comfirm")) {

            // Ids are taken from the cache rather than the show parameter, so confirming only
            // works after afterCreateNewData has stored them.
            String idJson = getView().getPageCache().get("ids_pagecache");
            if (EmptyUtil.isEmpty(idJson)) {
                return;
            }
            List<Object> ids = FpmSerializeUtil.deserializeList(idJson, Object.class);

            String customParam = this.getView().getFormShowParameter().getCustomParam(THEFORM);
            if(null==customParam){
                customParam="fpm_report";
            }
            DynamicObject[] reports = BusinessDataServiceHelper.load(customParam, String.join(",", "id", "declaredeadline"),
                    new QFilter[]{new QFilter("id", "in", ids)});

            Date declaretime = (Date) this.getModel().getValue("declaretime");
            if (declaretime == null) {
                getView().showErrorNotification(ResManager.loadKDString("请选择停报截止时间。", "ModifyDeclareTimeEdit_2", "tmc-fpm-formplugin"));
                return;
            }
            //停报截止时间不得早于当前系统时间
            Date now = new Date();
            // The check is strict and uses a fresh now because the picker minimum is stale. A time
            // equal to now, or one that passed while the dialog stayed open, is rejected with both
            // times formatted in the message.
            if (declaretime.after(now)) {

                Arrays.stream(reports).forEach(o -> {
                    o.set("declaredeadline", declaretime);
                });

                SaveServiceHelper.update(reports);
                // The parent always receives success; when a theForm parameter was given it is
                // also sent the new deadline before the dialog closes.
                getView().returnDataToParent("success");
                if(null!=this.getView().getFormShowParameter().getCustomParam(THEFORM)){
                    getView().returnDataToParent(declaretime);
                }
                getView().close();

            } else {
                getView().showErrorNotification(String.format(ResManager.loadKDString("新指定的停报截止时间%1$s不得早于当前系统时间%2$s。",
                        "ModifyDeclareTimeEdit_1", "tmc-fpm-formplugin"),
                        DateUtils.formatString(declaretime, "yyyy-MM-dd HH:mm:ss"),
                        DateUtils.formatString(now, "yyyy-MM-dd HH:mm:ss")
                ));
            }
        }

    }

}

/*
 * Starts generation of fund plan documents for selected history period members of a report
 * preparation, and works out a period end date. generateHistoryReport first rejects the request if
 * the preparation's report type is disabled in its body system. It then serialises the preparation
 * id and the selected member ids to JSON and hands them to publishGenReport. That method sends an
 * MQ message, so generation happens asynchronously. getCurrentAndBeforeDate queries fpm_member on
 * its own, independent of the other methods.
 */
package kd.tmc.fpm.utils.report;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.PeriodType;
import kd.tmc.fpm.business.mq.TMCMQPublisher;
import kd.tmc.fpm.business.mq.TMCMQSendDTO;
import kd.tmc.fpm.business.utils.ListHelper;
import kd.tmc.fpm.common.enums.MQBusinessTypeEnum;
import kd.tmc.fpm.common.enums.OrgReportTypeCycleEnum;

/**
 * @description 编报准备工具类
 */
public class ReportPrepareHelper {

    /**
     * 生成资金计划单据
     */
    public static void generateHistoryReport(ListSelectedRowCollection listSelectedRows, Long reportPrepareId, IFormView iFormView) {
        // Nothing is done, not even a notification, when no rows are selected or the preparation
        // id is empty.
        if (EmptyUtil.isEmpty(listSelectedRows) || EmptyUtil.isEmpty(reportPrepareId)) {
            return;
        }

        String prop = String.join(",", "bodysysmanage", "orgreporttype", "bodysysmanage.applyrereportentry.rereporttypestatus", "bodysysmanage.applyrereportentry.rerporttype");
        // Selecting fields of the body system's applyrereportentry rows yields one result row per
        // entry, and each row carries the preparation's orgreporttype.
        DynamicObjectCollection query = QueryServiceHelper.query("fpm_reportpreparation", prop, new QFilter[]{new QFilter("id", "=", reportPrepareId)});
        if (CollectionUtils.isEmpty(query)) {
            return;
        }
        String enable = "bodysysmanage.applyrereportentry.rereporttypestatus";
        String reportType = "bodysysmanage.applyrereportentry.rerporttype";
        // A row blocks generation when its entry's report type equals the preparation's report
        // type and its status is anything other than enable.
        List<DynamicObject> unEnableList = query.stream().filter(item -> !Objects.equals("enable", item.get(enable))).filter(item -> Objects.equals(item.getLong("orgreporttype"), item.getLong(reportType)))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(unEnableList)) {
            iFormView.showTipNotification(ResManager.loadKDString("编报类型已在体系中禁用。", "ReportPreparationGenReportValidator_0", "tmc-fpm-business"));
            return;
        }

        // Selected row primary keys are joined with commas, so keys 11 and 12 give "11,12".
        String historyPeriodMemberIds = listSelectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).map(Object::toString).collect(Collectors.joining(","));
        Map<String, String> params = new HashMap<>(4);
        params.put("reportPrepareId", reportPrepareId.toString());
        params.put("historyPeriodMemberIds", historyPeriodMemberIds);
        // The JSON carries two string entries, reportPrepareId and historyPeriodMemberIds.
        String content = SerializationUtils.toJsonString(params);
        ReportPrepareHelper.publishGenReport(content);
        // Success here means only that the message was sent; the documents are produced later.
        iFormView.showSuccessNotification(ResManager.loadKDString("已开始执行生成资金计划单据，请稍后查看。",
                "ReportPreparationGenMqService_1", "tmc-fpm-business"));
    }

    /**
     * Sends the message with the fixed app id fpm, business type GEN_FIXED_FREQ_REPORT and topic
     * fpm.fpm_queue.
     */
    private static void publishGenReport(Object content) {
        TMCMQPublisher tmcmqPublisher = new TMCMQPublisher();
        TMCMQSendDTO tmcmqSendDTO = new TMCMQSendDTO();
        tmcmqSendDTO.setAppId("fpm");
        tmcmqSendDTO.setBusinessType(MQBusinessTypeEnum.GEN_FIXED_FREQ_REPORT);
        tmcmqSendDTO.setMsgContent(content);
        tmcmqSendDTO.setTopicName("fpm.fpm_queue");
        tmcmqPublisher.sendMsg(tmcmqSendDTO);
    }

    /**
     * 相对当前和过去期间
     */
    public static Date getCurrentAndBeforeDate(Long systemId, Long reportTypeId, String reportTypePeriodType) {
        List<String> list = ListHelper.asList(reportTypePeriodType);
        // 根据周期类型适配引入日期类型
        if (Objects.equals(OrgReportTypeCycleEnum.WEEK.getValue(), reportTypePeriodType)) {
            list.add(PeriodType.YEAR_WEEK.getNumber());
        }
        Date currentDate = DateUtils.getCurrentDate();
        // Matches members of the body system and report type whose start and end dates enclose
        // today.
        QFilter qFilter = new QFilter("bodysystem", "=", systemId)
                .and("reporttype", "=", reportTypeId)
                .and("periodtype", "in", list)
                .and("enddate", ">=", currentDate)
                .and("startdate", "<=", currentDate);
        // Sorted by enddate with a limit of one, this picks the covering member that ends soonest.
        DynamicObjectCollection query = QueryServiceHelper.query("fpm_member", "enddate", new QFilter[]{qFilter}, "enddate", 1);
        if (EmptyUtil.isEmpty(query)) {
            // When no member covers today, the current date itself is returned.
            return currentDate;
        }
        return query.get(0).getDate("enddate");
    }


}

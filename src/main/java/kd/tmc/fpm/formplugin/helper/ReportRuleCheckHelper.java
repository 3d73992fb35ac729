/*
 * Prepares report-rule checks for plan adjustment bills. For each bill it rebuilds the adjusted
 * subject amounts: the original reports' plan amounts, summed per subject through addAmounts, plus
 * the bill's own adjustment amounts. It then pairs them with the report type's rules fetched from
 * IReportVerifyController. Rules are cached per report type for the length of one call.
 */
package kd.tmc.fpm.formplugin.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.mvc.controller.IReportVerifyController;
import kd.tmc.fpm.business.mvc.service.dto.ReportRuleCheckDTO;

/**
 * 报表规则校验的准备
 */
public class ReportRuleCheckHelper {

    /**
     * 为每张计划调整单构造一个校验：规则为其编报类型的报表规则，数据为调整后的计划科目金额
     * （原计划originalreportids中各科目的计划金额planamt，加上本单的调整金额adjust_amt）。
     *
     * @param adjustPlans 计划调整单（id、originalreportids、reportorg.name、reportperiod.name、reporttype.id）
     * @param controller 取报表规则的校验控制器
     * @param ruleIds 只校验这些规则；为null时校验编报类型的全部规则
     * @param submit 是否为提交前校验
     * @param showSuccess 全部通过时是否提示成功
     */
    public static List<ReportRuleCheckDTO> initRuleCheckDTOForAdjustPlan(DynamicObjectCollection adjustPlans,
            IReportVerifyController controller, List<Long> ruleIds, Boolean submit, Boolean showSuccess) {
        // One DTO per adjustment bill, in the order of the input collection.
        List<ReportRuleCheckDTO> checkDTOs = new ArrayList<>(adjustPlans.size());
        // 同一编报类型的调整单共用一次查出的规则
        Map<Long, List<DynamicObject>> rulesByType = new HashMap<>(4);
        for (DynamicObject adjustPlan : adjustPlans) {
            Long adjustId = adjustPlan.getLong("id");
            // Example: originalreportids "101, 102" becomes [101, 102], and null or empty text
            // gives an empty list. A part that is not numeric throws NumberFormatException.
            List<Long> reportIds = Arrays.stream(StringUtils.split(Objects.toString(adjustPlan.getString("originalreportids"), ""), ','))
                    .map(id -> Long.valueOf(id.trim())).collect(Collectors.toList());
            // Each bill gets a fresh map, so amounts never mix between bills.
            Map<String, BigDecimal> reportData = new HashMap<>(16);
            // Plan amounts from every entry of the original reports are summed per subject number
            // first.
            addAmounts(reportData, QueryServiceHelper.query("fpm_report", "entryentity.subject.number,entryentity.planamt",
                    new QFilter("id", "in", reportIds).toArray()), "entryentity.subject.number", "entryentity.planamt");
            // Adjustment amounts are then added on top. Example: subject A01 has planamt 100 in
            // report 101 and 50 in report 102 and is adjusted by -30, so it ends at 120. A subject
            // that appears only in the adjustment gets the adjustment amount alone.
            addAmounts(reportData, QueryServiceHelper.query("fpm_reportplan_adjust",
                    "adjust_entryentity.adjust_subject.number,adjust_entryentity.adjust_amt",
                    new QFilter("id", "=", adjustId).toArray()),
                    "adjust_entryentity.adjust_subject.number", "adjust_entryentity.adjust_amt");
            checkDTOs.add(new ReportRuleCheckDTO(adjustId, adjustPlan.getString("reportorg.name"),
                    adjustPlan.getString("reportperiod.name"),
                    rulesByType.computeIfAbsent(adjustPlan.getLong("reporttype.id"),
                            reportTypeId -> controller.getReportRules(reportTypeId, ruleIds)),
                    reportData, Boolean.TRUE.equals(submit), Boolean.TRUE.equals(showSuccess)));
        }
        return checkDTOs;
    }

    /**
     * 按科目编码累加金额
     */
    private static void addAmounts(Map<String, BigDecimal> reportData, DynamicObjectCollection rows, String subjectField,
            String amountField) {
        for (DynamicObject row : rows) {
            String subject = row.getString(subjectField);
            BigDecimal amount = row.getBigDecimal(amountField);
            // Rows with an empty subject number or a null amount are skipped rather than summed.
            if (StringUtils.isNotEmpty(subject) && amount != null) {
                reportData.merge(subject, amount, BigDecimal::add);
            }
        }
    }
}

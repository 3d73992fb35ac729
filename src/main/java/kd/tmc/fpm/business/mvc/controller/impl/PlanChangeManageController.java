/*
 * Checks, before plan adjustments are submitted, that no adjustment bill leaves a subject of its
 * original plans with a negative available amount. Adjustment entries are read as flat rows and
 * grouped by bill, and their amounts are summed per subject. Each total is added to that subject's
 * plan amount minus its executed amount, summed over the bill's original reports. Every subject
 * that falls below zero is listed; if any bill has such a subject, the verify view shows one
 * confirmation dialog with all of them and the operation is cancelled.
 */
package kd.tmc.fpm.business.mvc.controller.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.mvc.controller.IPlanChangeManageController;
import kd.tmc.fpm.business.mvc.view.IReportVerifyView;

/**
 * 计划调整管理控制器。
 * 计划调整单（fpm_reportplan_adjust）调整其原计划（originalreportids，逗号分隔的fpm_report id）的科目金额：
 * 分录adjust_entryentity的adjust_subject为科目，adjust_amt为调整金额（调减为负）；
 * 计划分录entryentity的subject、planamt、executeamt为科目、计划金额、已执行金额。
 */
public class PlanChangeManageController implements IPlanChangeManageController {

    private final IReportVerifyView verifyView;

    /**
     * @param planChangeView 计划调整单的页面；从列表发起时为空，结果都报告给verifyView
     * @param verifyView 校验视图
     */
    public PlanChangeManageController(IFormView planChangeView, IReportVerifyView verifyView) {
        // Only the verify view is kept; the plan change page passed in is not stored.
        this.verifyView = verifyView;
    }

    @Override
    public void checkAdjustedAvailableAmt(List<Long> adjustIds, BeforeDoOperationEventArgs args) {
        String fields = "id,billno,originalreportids,adjust_entryentity.adjust_subject.id,"
                + "adjust_entryentity.adjust_subject.name,adjust_entryentity.adjust_amt";
        // One flat row per adjustment entry. Grouping by bill id into a linked map keeps query
        // order, and every group has at least one row, so rows.get(0) below always finds the
        // bill's header fields.
        Map<Long, List<DynamicObject>> adjustRows = QueryServiceHelper.query("fpm_reportplan_adjust", fields,
                new QFilter("id", "in", adjustIds).toArray()).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("id"), LinkedHashMap::new, Collectors.toList()));
        List<String> exceeds = new ArrayList<>(10);
        for (List<DynamicObject> rows : adjustRows.values()) {
            // 同一科目的调整金额合计后，与计划的可用金额相加
            Map<Long, BigDecimal> adjustAmt = new LinkedHashMap<>(16);
            Map<Long, String> subjectNames = new HashMap<>(16);
            for (DynamicObject row : rows) {
                // Entries without a subject (id 0) or without an amount are ignored, and the name
                // kept is from the subject's last entry.
                long subjectId = row.getLong("adjust_entryentity.adjust_subject.id");
                if (subjectId != 0L && row.getBigDecimal("adjust_entryentity.adjust_amt") != null) {
                    adjustAmt.merge(subjectId, row.getBigDecimal("adjust_entryentity.adjust_amt"), BigDecimal::add);
                    subjectNames.put(subjectId, row.getString("adjust_entryentity.adjust_subject.name"));
                }
            }
            // Example: a plan amount of 1000 with 700 executed gives 300 available; entries of
            // -200 and -150 on that subject sum to -350, leaving -50, which is listed. A subject
            // absent from the original plans counts as 0 available, so any decrease on it is
            // listed.
            Map<Long, BigDecimal> available = queryAvailableAmt(rows.get(0).getString("originalreportids"));
            adjustAmt.forEach((subjectId, amt) -> {
                BigDecimal left = available.getOrDefault(subjectId, BigDecimal.ZERO).add(amt);
                if (left.signum() < 0) {
                    exceeds.add(String.format(ResManager.loadKDString("%1$s：科目“%2$s”调整后可用金额为%3$s",
                            "PlanChangeManageController_1", "tmc-fpm-business"),
                            rows.get(0).getString("billno"), subjectNames.get(subjectId), left.toPlainString()));
                }
            });
        }
        if (exceeds.isEmpty()) {
            return;
        }
        // The dialog is built only after every bill is checked, so one dialog lists the exceeded
        // subjects of all bills.
        Map<String, String> result = new HashMap<>(4);
        result.put("verify_type", "check_adjusted_available_amt");
        result.put("notify_msg", String.format(ResManager.loadKDString("以下调整超出计划的可用金额：\n%1$s\n是否继续提交？",
                "PlanChangeManageController_2", "tmc-fpm-business"), String.join("\n", exceeds)));
        verifyView.showVerifyResultDialog(result);
        // Cancelled whenever at least one subject is exceeded, right after the dialog is
        // requested.
        args.setCancel(true);
    }

    /**
     * 计划中各科目的可用金额（计划金额 - 已执行金额）
     */
    private Map<Long, BigDecimal> queryAvailableAmt(String reportIds) {
        // A null id string gives no ids. Empty tokens are dropped by split, spaces are trimmed,
        // and a non-numeric token throws NumberFormatException.
        List<Long> ids = Arrays.stream(StringUtils.split(Objects.toString(reportIds, ""), ','))
                .map(id -> Long.valueOf(id.trim())).collect(Collectors.toList());
        Map<Long, BigDecimal> available = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("fpm_report",
                "entryentity.subject.id,entryentity.planamt,entryentity.executeamt", new QFilter("id", "in", ids).toArray())) {
            // Null plan or executed amounts count as zero, and rows of the same subject across all
            // original reports are added together.
            BigDecimal planAmt = row.getBigDecimal("entryentity.planamt");
            BigDecimal executeAmt = row.getBigDecimal("entryentity.executeamt");
            available.merge(row.getLong("entryentity.subject.id"), (planAmt == null ? BigDecimal.ZERO : planAmt)
                    .subtract(executeAmt == null ? BigDecimal.ZERO : executeAmt), BigDecimal::add);
        }
        return available;
    }
}

/*
 * Evaluates report rules against a map from subject code to amount and reports the rules that
 * fail. getReportRules picks the enabled rules of a report type, optionally limited to given ids,
 * ordered by number. ruleCheck tests each rule through holds, which splits the expression at its
 * first comparison operator and compares the two sides that sum computes. Failing warn rules only
 * show a warning; other failures are gathered into one result dialog, and a submit is cancelled. A
 * malformed expression throws, which stops the whole check.
 */
package kd.tmc.fpm.business.mvc.controller.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fpm.business.mvc.controller.IReportVerifyController;
import kd.tmc.fpm.business.mvc.service.dto.ReportRuleCheckDTO;
import kd.tmc.fpm.business.mvc.view.IReportVerifyView;

/**
 * 报表校验控制器：在报表数据上执行报表规则（fpm_reportrule）。
 * 规则表达式形如“[M001] + [M002] <= [M003] - 100”：方括号内为科目编码，取其金额（没有数据为0），
 * 其余为数值常数，两边用 =、<>、!=、>、>=、<、<= 之一比较。
 */
public class ReportVerifyControllerImpl implements IReportVerifyController {

    /**
     * 只预警、不中止操作的规则的控制方式
     */
    private static final String CONTROL_WARN = "warn";

    /**
     * Two-character operators come first, so that at any position '>=' is taken whole rather than
     * as '>'; '==' likewise comes before '='.
     */
    private static final Pattern COMPARE = Pattern.compile(">=|<=|<>|!=|==|=|>|<");

    /**
     * Group 1 is an optional sign, group 2 a subject code inside brackets, and group 3 an unsigned
     * decimal with an optional fraction; exponent forms do not match.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?)(?:\\[([^\\]]+)]|(\\d+(?:\\.\\d+)?))");

    private final IReportVerifyView view;

    public ReportVerifyControllerImpl(IReportVerifyView view) {
        this.view = view;
    }

    @Override
    public List<DynamicObject> getReportRules(Long reportTypeId, List<Long> ruleIds) {
        QFilter filter = new QFilter("reporttype", "=", reportTypeId).and("enable", "=", "1");
        // A null id list means all enabled rules of the type; a given list restricts the result to
        // those ids.
        if (ruleIds != null) {
            filter = filter.and("id", "in", ruleIds);
        }
        return new ArrayList<>(QueryServiceHelper.query("fpm_reportrule", "id,number,name,controltype,expression",
                filter.toArray(), "number"));
    }

    @Override
    public void ruleCheck(ReportRuleCheckDTO checkDTO, BeforeDoOperationEventArgs args) {
        List<Map<String, String>> brokenRules = new ArrayList<>(10);
        for (DynamicObject rule : checkDTO.getRules()) {
            if (holds(rule, checkDTO.getReportData())) {
                continue;
            }
            // A failing warn rule shows its own message and is left out of both the dialog and the
            // cancel.
            if (CONTROL_WARN.equals(rule.getString("controltype"))) {
                view.showWarnMessage(String.format(ResManager.loadKDString("报表规则“%1$s”未通过：%2$s",
                        "ReportVerifyControllerImpl_1", "tmc-fpm-business"), rule.getString("name"), rule.getString("expression")));
                continue;
            }
            Map<String, String> broken = new LinkedHashMap<>(4);
            broken.put("number", rule.getString("number"));
            broken.put("name", rule.getString("name"));
            broken.put("expression", rule.getString("expression"));
            brokenRules.add(broken);
        }
        if (!brokenRules.isEmpty()) {
            Map<String, String> result = new HashMap<>(8);
            result.put("verify_type", "report_rule_check");
            result.put("billid", String.valueOf(checkDTO.getBillId()));
            result.put("reportorg", checkDTO.getReportOrgName());
            result.put("reportperiod", checkDTO.getReportPeriodName());
            // The broken rules reach the dialog as one JSON string.
            result.put("checkresult", SerializationUtils.toJsonString(brokenRules));
            view.showVerifyResultDialog(result);
            // Only a submit is cancelled; for other operations the dialog is shown and the
            // operation is not cancelled.
            if (checkDTO.isSubmit()) {
                args.setCancel(true);
            }
        } else if (checkDTO.isShowSuccess()) {
            view.showSuccessMessage(ResManager.loadKDString("报表规则校验通过。", "ReportVerifyControllerImpl_2",
                    "tmc-fpm-business"));
        }
    }

    /**
     * 规则在数据上是否成立
     */
    private boolean holds(DynamicObject rule, Map<String, BigDecimal> data) {
        // All whitespace is removed first, inside brackets too, so '[M 001]' looks up 'M001'. A
        // null expression becomes empty and is reported as invalid.
        String expression = rule.getString("expression") == null ? "" : rule.getString("expression").replaceAll("\\s", "");
        Matcher matcher = COMPARE.matcher(expression);
        if (!matcher.find()) {
            throw invalid(rule);
        }
        // The sides are compared with compareTo, so scale does not matter: 100 and 100.00 are
        // equal. Only the first operator splits the expression; a second operator on the right
        // makes that side invalid.
        int cmp = sum(expression.substring(0, matcher.start()), data, rule)
                .compareTo(sum(expression.substring(matcher.end()), data, rule));
        switch (matcher.group()) {
            case ">=":
                return cmp >= 0;
            case "<=":
                return cmp <= 0;
            case ">":
                return cmp > 0;
            case "<":
                return cmp < 0;
            case "<>":
            case "!=":
                return cmp != 0;
            // Covers both '=' and '=='.
            default:
                return cmp == 0;
        }
    }

    /**
     * 一边的各项之和
     */
    private BigDecimal sum(String side, Map<String, BigDecimal> data, DynamicObject rule) {
        Matcher matcher = TERM.matcher(side);
        BigDecimal total = BigDecimal.ZERO;
        int end = 0;
        // Each term must start exactly where the last one ended, and every term after the first
        // needs a sign. Example: '[A]-20+5' with A=50 gives 50-20+5=35, while '100[A]' stops after
        // 100 and fails the length check.
        while (matcher.find() && matcher.start() == end && (end == 0 || !matcher.group(1).isEmpty())) {
            BigDecimal value = matcher.group(2) != null
                    ? data.getOrDefault(matcher.group(2), BigDecimal.ZERO) : new BigDecimal(matcher.group(3));
            total = "-".equals(matcher.group(1)) ? total.subtract(value) : total.add(value);
            end = matcher.end();
        }
        // An empty side, or text left over after the last term, makes the expression invalid.
        if (end == 0 || end != side.length()) {
            throw invalid(rule);
        }
        return total;
    }

    /**
     * Returned for the caller to throw; the message names the rule number and its expression.
     */
    private KDBizException invalid(DynamicObject rule) {
        return new KDBizException(String.format(ResManager.loadKDString("报表规则%1$s的表达式无法识别：%2$s",
                "ReportVerifyControllerImpl_3", "tmc-fpm-business"), rule.getString("number"), rule.getString("expression")));
    }
}

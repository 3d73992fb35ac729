/*
 * Lists the fetch purposes of a matching rule, each with its stored code and a localizable display
 * name.
 */
package kd.tmc.fpm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 取数规则（fpm_matchrule.fetchpurpose）的取数目的：资金计划用计划编报、执行控制，现金流预测用预测、实际。
 */
public enum MatchRuleFetchPurposeEnum {

    PLAN_REPORT("planreport", "计划编报", "MatchRuleFetchPurposeEnum_0"),
    EXECUTE_CONTROL("executecontrol", "执行控制", "MatchRuleFetchPurposeEnum_1"),
    FORECAST("forecast", "预测", "MatchRuleFetchPurposeEnum_2"),
    PRACTICAL("practical", "实际", "MatchRuleFetchPurposeEnum_3");

    private final String code;
    private final String name;
    private final String resKey;

    MatchRuleFetchPurposeEnum(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        // name is the Chinese fallback and resKey the resource key, so each call looks up the text
        // for the current language in the tmc-fpm-common resources.
        return ResManager.loadKDString(name, resKey, "tmc-fpm-common");
    }
}

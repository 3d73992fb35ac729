/*
 * Checks that rule checking evaluates each warn-type expression against a map of subject values,
 * and warns for exactly the failing rules, in rule order. Expressions combine bracketed subjects,
 * constants, a leading minus, + and -, and the comparators =, ==, <>, !=, >, <, >= and <=. A
 * subject absent from the data counts as zero, as "[X] = 0" holding shows.
 */
package kd.tmc.fpm.business.mvc.controller.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.stub.Driver;
import kd.tmc.fpm.business.mvc.service.dto.ReportRuleCheckDTO;
import kd.tmc.fpm.business.mvc.view.IReportVerifyView;

/**
 * 报表规则表达式的求值：各比较符、常数、符号和没有数据的科目
 */
class ReportVerifyControllerImplTest {

    @Test
    void expressionsCompareSignedSumsOfSubjectsAndConstants() {
        Driver.reset();
        List<String> warned = new ArrayList<>();
        IReportVerifyView view = new IReportVerifyView() {
            // Any call to the result dialog fails the test, so warn rules must report only through
            // showWarnMessage.
            public void showVerifyResultDialog(Map<String, String> p) {
                throw new AssertionError(p);
            }

            public void showSuccessMessage(String message) {
            }

            public void showWarnMessage(String warnMessage) {
                // Keeps the text after the first full-width colon, which must be the failing
                // expression itself for the final comparison to pass.
                warned.add(warnMessage.substring(warnMessage.indexOf('：') + 1));
            }
        };
        Map<String, BigDecimal> data = new HashMap<>();
        data.put("A", new BigDecimal("10.5"));
        data.put("B", new BigDecimal("-3"));
        // With A = 10.5 and B = -3: A + B = 7.5, -B - 3 = 0 and A - B = 13.5, so each of these
        // holds.
        String[] holding = {"[A] + [B] = 7.5", "[A]+[B]==7.5", "-[B] - 3 >= 0", "[X] = 0", "[A] <> 10",
            "[A] != [B]", "[A] > 10", "[B] < -2", "[A] - [B] <= 13.5"};
        // Each fails: 7.5 > 7.5, 10.5 < 10.5, -3 >= 0, 10.5 = -3 and 10.5 <> 10.5 are all false.
        String[] broken = {"[A] + [B] > 7.5", "[A] < 10.5", "[B] >= 0", "[A] = [B]", "[A] <> 10.5"};
        List<DynamicObject> rules = Stream.concat(Arrays.stream(holding), Arrays.stream(broken)).map(expression -> {
            DynamicObject rule = new DynamicObject(EntityMetadataCache.getDataEntityType("fpm_reportrule"));
            rule.set("controltype", "warn");
            rule.set("expression", expression);
            return rule;
        }).collect(Collectors.toList());
        new ReportVerifyControllerImpl(view).ruleCheck(new ReportRuleCheckDTO(1L, "O", "P", rules, data, true, false), null);
        // List equality checks both which rules warned and the order of the warnings.
        assertEquals(Arrays.asList(broken), warned);
    }
}

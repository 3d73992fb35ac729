/*
 * Carries the parameters for loading the lower-level data behind one summary row and is assembled
 * through the nested Builder. sumRecordId, allSubOrgId, reportDataIdStr, approvalId and
 * currencyIds have getters. currencyId can be set but has no getter in this class.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.util.List;
import java.util.Set;

/**
 * 加载一条汇总数据背后的下级数据的参数：汇总记录、下级报表组织、汇进来的下级数据 id（逗号分隔）、
 * 汇总数据自己的 id（审定按它记）、汇进来的币种和汇总数据的币种（币种成员 id）。
 */
public class WaitApprovedAmountAmtDTO {

    private Long sumRecordId;
    private Set<Long> allSubOrgId;
    /**
     * Several ids are held as one comma-separated string, for example "101,102" for two rows. This
     * class never splits or checks it.
     */
    private String reportDataIdStr;
    private Long approvalId;
    private List<Long> currencyIds;
    private Long currencyId;

    public static Builder builder() {
        return new Builder();
    }

    public Long getSumRecordId() {
        return sumRecordId;
    }

    public Set<Long> getAllSubOrgId() {
        return allSubOrgId;
    }

    public String getReportDataIdStr() {
        return reportDataIdStr;
    }

    public Long getApprovalId() {
        return approvalId;
    }

    public List<Long> getCurrencyIds() {
        return currencyIds;
    }

    /**
     * 逐项设值的构建器。
     */
    public static class Builder {

        /**
         * As in the other builders, all setters write into this one instance, and build hands that
         * same object out.
         */
        private final WaitApprovedAmountAmtDTO dto = new WaitApprovedAmountAmtDTO();

        public Builder sumRecordId(Long sumRecordId) {
            dto.sumRecordId = sumRecordId;
            return this;
        }

        public Builder allSubOrgId(Set<Long> allSubOrgId) {
            dto.allSubOrgId = allSubOrgId;
            return this;
        }

        public Builder reportDataIdStr(String reportDataIdStr) {
            dto.reportDataIdStr = reportDataIdStr;
            return this;
        }

        public Builder approvalId(Long approvalId) {
            dto.approvalId = approvalId;
            return this;
        }

        /**
         * currencyIds lists the currencies of the data rolled up into the summary, while
         * currencyId is the summary row's own currency. Both are currency member ids.
         */
        public Builder currencyIds(List<Long> currencyIds) {
            dto.currencyIds = currencyIds;
            return this;
        }

        public Builder currencyId(Long currencyId) {
            dto.currencyId = currencyId;
            return this;
        }

        public WaitApprovedAmountAmtDTO build() {
            return dto;
        }
    }
}

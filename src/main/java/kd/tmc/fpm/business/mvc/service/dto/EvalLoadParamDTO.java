/*
 * Carries the parameters for loading the evaluation form and is filled through its nested Builder.
 * Only sumRecordId and reportDataIdList are exposed through getters.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.util.List;

/**
 * 加载审定表单的参数：汇总记录及要审定的汇总数据 id（为空时审定整条汇总记录）。
 */
public class EvalLoadParamDTO {

    private Long sumRecordId;
    private Long sumOrgId;
    private Long systemId;
    private Long reportTypeId;
    private List<Long> reportDataIdList;

    public static Builder builder() {
        return new Builder();
    }

    public Long getSumRecordId() {
        return sumRecordId;
    }

    public List<Long> getReportDataIdList() {
        return reportDataIdList;
    }

    /**
     * 逐项设值的构建器。
     */
    public static class Builder {

        /**
         * The builder writes straight into a single instance created with it. build returns that
         * same instance, so setters called after build change the object already returned, and a
         * second build returns it again.
         */
        private final EvalLoadParamDTO dto = new EvalLoadParamDTO();

        public Builder sumRecordId(Long sumRecordId) {
            dto.sumRecordId = sumRecordId;
            return this;
        }

        public Builder sumOrgId(Long sumOrgId) {
            dto.sumOrgId = sumOrgId;
            return this;
        }

        public Builder systemId(Long systemId) {
            dto.systemId = systemId;
            return this;
        }

        public Builder reportTypeId(Long reportTypeId) {
            dto.reportTypeId = reportTypeId;
            return this;
        }

        /**
         * The list is stored as passed, without a copy, so later changes to the caller's list are
         * visible through the DTO.
         */
        public Builder reportDataIdList(List<Long> reportDataIdList) {
            dto.reportDataIdList = reportDataIdList;
            return this;
        }

        public EvalLoadParamDTO build() {
            return dto;
        }
    }
}

/*
 * Describes one template dimension by id, name, DimensionType and detail flag, with no setters.
 * EvalReportReader creates one only for dimensions whose type is recognised; for CUSTOM, the id
 * selects the column through the sequence map.
 */
package kd.tmc.fpm.business.domain.model.template;

import kd.tmc.fpm.business.domain.enums.DimensionType;

/**
 * 模板上的一个维度。
 */
public class TemplateDim {

    private Long dimensionId;
    private String dimensionName;
    private DimensionType dimType;
    /** 是否明细维度（只在明细填报里出现，不在主表上） */
    private boolean detailDim;

    public TemplateDim(Long dimensionId, String dimensionName, DimensionType dimType, boolean detailDim) {
        this.dimensionId = dimensionId;
        this.dimensionName = dimensionName;
        this.dimType = dimType;
        this.detailDim = detailDim;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public DimensionType getDimType() {
        return dimType;
    }

    public boolean isDetailDim() {
        return detailDim;
    }
}

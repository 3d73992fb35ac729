/*
 * Stores a template's ordered dimension list and its child template id, both fixed by the
 * constructor. EvalReportReader builds and caches one per template id, and each ReportData it
 * fills shares this dimension list.
 */
package kd.tmc.fpm.business.domain.model.template;

import java.util.List;

/**
 * 报表模板：按顺序排列的维度，以及明细填报项所用的子模板。
 */
public class ReportTemplate {

    private Long childTemplateId;
    private List<TemplateDim> allTemplateDim;

    public ReportTemplate(Long childTemplateId, List<TemplateDim> allTemplateDim) {
        this.childTemplateId = childTemplateId;
        this.allTemplateDim = allTemplateDim;
    }

    public Long getChildTemplateId() {
        return childTemplateId;
    }

    public List<TemplateDim> getAllTemplateDim() {
        return allTemplateDim;
    }
}

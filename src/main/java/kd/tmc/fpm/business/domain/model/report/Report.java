/*
 * Pairs a plan report's bill number with its template. Both are fixed by the constructor and have
 * no setters; EvalReportReader.toReport builds one from a stored report.
 */
package kd.tmc.fpm.business.domain.model.report;

import kd.tmc.fpm.business.domain.model.template.ReportTemplate;

/**
 * 计划编制报表（fpm_report）的表头。
 */
public class Report {

    private String number;
    private ReportTemplate template;

    public Report(String number, ReportTemplate template) {
        this.number = number;
        this.template = template;
    }

    public String getNumber() {
        return number;
    }

    public ReportTemplate getTemplate() {
        return template;
    }
}

/*
 * Loads, shows and saves the approved amounts of one summary plan record. load reads the summary
 * record and its summary report, then builds one evaluation row for each requested summary data
 * that the report holds, keeping that data's source data ids. It also maps each summary currency
 * to the currencies of its sources, and gives the view either the saved approval record or a new
 * header. loadWaitApprovedAmountAmtInfo expands one summary data into its source rows, with the
 * rows of child subjects as a tree, and uses saved detail amounts in place of plan amounts where
 * they exist. save inserts or updates the single approval record of the summary record, matching
 * entries by summary data id; amounts that are read back are converted from each row's own unit.
 */
package kd.tmc.fpm.business.mvc.controller.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ITypeEnum;
import kd.tmc.fpm.business.domain.enums.SumPlanSumType;
import kd.tmc.fpm.business.domain.model.report.EvalReportData;
import kd.tmc.fpm.business.domain.model.report.Report;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountAmtDetailInfo;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountAmtInfo;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecord;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecordMore;
import kd.tmc.fpm.business.mvc.controller.IEvaluateAmtController;
import kd.tmc.fpm.business.mvc.service.dto.EvalLoadParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtDTO;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtInfoResultDTO;
import kd.tmc.fpm.business.mvc.view.IEvaluateView;
import kd.tmc.fpm.business.service.dimension.ICustomDimSeqService;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;
import kd.tmc.fpm.common.utils.AmountUtil;

/**
 * 审定汇总计划金额。汇总记录（fpm_sumrecord）指向汇总表，并按汇总数据记下汇进来的下级报表数据 id；
 * 审定记录（fpm_approvedamount）每条汇总记录一份，分录是汇总数据的审定金额，子分录是其下级数据的审定金额，
 * 每行金额带自己的单位。返回给视图的金额都换成所属报表数据的单位。
 */
public class EvaluateAmtControllerImpl implements IEvaluateAmtController {

    private static final String SUM_RECORD = "fpm_sumrecord";
    /**
     * Entity holding the approval record; loadApprovedAmount reads at most one of them per summary
     * record.
     */
    private static final String APPROVED_AMOUNT = "fpm_approvedamount";

    /**
     * Receives every result and message; the public methods report through it instead of returning
     * a value.
     */
    private final IEvaluateView view;

    public EvaluateAmtControllerImpl(IEvaluateView view) {
        this.view = view;
    }

    @Override
    public void load(EvalLoadParamDTO param) {
        Long sumRecordId = param.getSumRecordId();
        // A null id skips the load; both a null id and a null load end in an error message, and
        // initialize is never reached.
        DynamicObject sumRecord = sumRecordId == null ? null : BusinessDataServiceHelper.loadSingle(sumRecordId, SUM_RECORD);
        if (sumRecord == null) {
            view.showErrMessage(Collections.singletonList(ResManager.loadKDString("汇总记录不存在，可能已被删除。",
                    "EvaluateAmtControllerImpl_0", "tmc-fpm-business")));
            return;
        }
        DynamicObject sumReport = sumRecord.getDynamicObject("sumreport");
        // The custom dimension order comes from the summary report's body system. It is shared by
        // the reader and is later handed to the view inside more.
        Map<Long, Integer> customDimSeqMap = loadCustomDimSeqMap(EvalReportReader.refId(sumReport, "bodysystem"));
        EvalReportReader reader = new EvalReportReader(customDimSeqMap);
        Report report = reader.toReport(sumReport);

        // 汇总数据 id -> 汇进来的下级数据 id（逗号分隔）
        Map<Long, String> srcIdStrMap = new LinkedHashMap<>(16);
        // Insertion order keeps the record's entry order, which becomes the default order of
        // sumDataIds; a repeated sumdataid keeps the last row's source ids.
        for (DynamicObject row : sumRecord.getDynamicObjectCollection("entryentity")) {
            srcIdStrMap.put(row.getLong("sumdataid"), row.getString("srcdataids"));
        }
        // A null or empty id list from the caller means all summary data of the record; otherwise
        // only the given ids are used, in the caller's order.
        List<Long> sumDataIds = param.getReportDataIdList() == null || param.getReportDataIdList().isEmpty()
                ? new ArrayList<>(srcIdStrMap.keySet()) : param.getReportDataIdList();
        // Sources of all chosen summary data, flattened, so the sub-reports are loaded in one
        // call.
        List<Long> allSrcIds = sumDataIds.stream().flatMap(id -> EvalReportReader.parseIds(srcIdStrMap.get(id)).stream())
                .collect(Collectors.toList());
        // 下级数据 id -> 币种成员 id；下级报表的组织
        Map<Long, Long> srcCurrencyMap = new HashMap<>(allSrcIds.size());
        Set<Long> subOrgIds = new LinkedHashSet<>(8);
        // Each sub-report adds its org once, and the linked set keeps first-seen order. Every one
        // of its rows gets a currency entry keyed by row id, not only the rows that are listed as
        // sources.
        for (DynamicObject subReport : EvalReportReader.loadReportsByDataIds(allSrcIds)) {
            subOrgIds.add(EvalReportReader.refId(subReport, "reportorg"));
            for (DynamicObject row : subReport.getDynamicObjectCollection("entryentity")) {
                srcCurrencyMap.put((Long) row.getPkValue(), EvalReportReader.refId(row, "currency"));
            }
        }

        // Row id to row of the summary report, so each requested id is found without rescanning
        // the entry collection.
        Map<Long, DynamicObject> sumRowMap = sumReport.getDynamicObjectCollection("entryentity").stream()
                .collect(Collectors.toMap(row -> (Long) row.getPkValue(), row -> row));
        List<EvalReportData> reportDataList = new ArrayList<>(sumDataIds.size());
        Map<Long, List<Long>> currencyListMap = new HashMap<>(4);
        for (Long sumDataId : sumDataIds) {
            DynamicObject row = sumRowMap.get(sumDataId);
            // A requested id with no row in the summary report is skipped, so reportDataList can
            // be shorter than sumDataIds.
            if (row == null) {
                continue;
            }
            // Dimensions are filled from the summary row. The approval data id is the summary data
            // id, and the source id string is the record's string for it.
            EvalReportData data = reader.fill(new EvalReportData(), sumReport, row, report.getTemplate());
            data.setApprovalReportDataId(sumDataId);
            data.setReportDataIdStr(srcIdStrMap.get(sumDataId));
            data.setOriginalPlanAmt(row.getBigDecimal("planamt"));
            reportDataList.add(data);
            // 汇总币种汇入的币种：其下级数据的币种
            List<Long> currencies = currencyListMap.computeIfAbsent((Long) data.getDimValByDimType(DimensionType.CURRENCY, null),
                    k -> new ArrayList<>(2));
            // Summary rows that share a currency share one list. The contains check blocks repeats
            // across rows, distinct blocks them within a row, and sources whose currency was not
            // loaded are dropped. Example: two rows in currency A whose sources are in A,B and in
            // B,C give A the list [A, B, C].
            EvalReportReader.parseIds(data.getReportDataIdStr()).stream().map(srcCurrencyMap::get)
                    .filter(id -> id != null && !currencies.contains(id)).distinct().forEach(currencies::add);
        }

        // With no saved approval, the header comes from the record and the report and has an empty
        // amount list; otherwise the saved entry amounts are converted to the summary report's
        // unit.
        DynamicObject approved = loadApprovedAmount(sumRecordId);
        AmountUnit reportUnit = AmountUnit.getByNumber(sumReport.getString("amountunit"));
        ApprovedAmountRecordMore more = new ApprovedAmountRecordMore();
        more.setRecord(approved == null ? newRecord(sumRecord, sumReport) : toRecord(approved, reportUnit));
        more.setSumPlanReport(report);
        more.setReportDataList(reportDataList);
        more.setAllSubOrgIds(new ArrayList<>(subOrgIds));
        more.setCurrencyListMap(currencyListMap);
        more.setCustomDimSeqMap(customDimSeqMap);
        view.initialize(more);
    }

    @Override
    public void loadWaitApprovedAmountAmtInfo(WaitApprovedAmountAmtDTO param) {
        // Source data ids of one summary data; the reports that hold them are loaded in one call.
        List<Long> dataIds = EvalReportReader.parseIds(param.getReportDataIdStr());
        List<DynamicObject> reports = EvalReportReader.loadReportsByDataIds(dataIds);
        // The first report's body system supplies the custom dimension order for all the reports;
        // with no reports the map is empty and nothing is built.
        Map<Long, Integer> customDimSeqMap = reports.isEmpty() ? Collections.emptyMap()
                : loadCustomDimSeqMap(EvalReportReader.refId(reports.get(0), "bodysystem"));
        // Only reports whose org is in the caller's sub-org list are expanded; the other reports
        // add no rows.
        List<DynamicObject> subReports = reports.stream()
                .filter(report -> param.getAllSubOrgId().contains(EvalReportReader.refId(report, "reportorg")))
                .collect(Collectors.toList());
        // Saved details are read only for the one summary data given as approvalId. The subject
        // parent map is queried once for all kept reports before any row is built.
        SubDataBuilder builder = new SubDataBuilder(new EvalReportReader(customDimSeqMap), customDimSeqMap,
                loadSavedDetails(param.getSumRecordId(), param.getApprovalId()), loadSubjectParentMap(subReports));
        List<WaitApprovedAmountAmtInfoResultDTO> results = new ArrayList<>(dataIds.size());
        // Results follow report order, then row order inside each report.
        for (DynamicObject report : subReports) {
            results.addAll(builder.build(report, dataIds, param.getCurrencyIds()));
        }
        view.initializeSubEntry(results);
    }

    @Override
    public void save(ApprovedAmountRecord record) {
        // The existing approval record of the summary record is reused, or a new one is created;
        // the header fields are overwritten either way.
        DynamicObject approved = loadApprovedAmount(record.getSumPlanRecordId());
        if (approved == null) {
            approved = BusinessDataServiceHelper.newDynamicObject(APPROVED_AMOUNT);
        }
        // Every entry is stamped with the record's unit, while each detail keeps its own unit.
        String unit = record.getAmountUnit().getNumber();
        approved.set("billno", record.getNumber());
        approved.set("bodysystem", record.getSystemId());
        approved.set("sumrecord", record.getSumPlanRecordId());
        approved.set("sumtype", record.getSummaryt() == null ? null : record.getSummaryt().getNumber());
        approved.set("sumorg", record.getMember());
        approved.set("reporttype", record.getOrgReportType());
        approved.set("reportperiod", record.getOrgReportPeriod());
        approved.set("ratetable", record.getExRateTable());
        approved.set("ratedate", record.getExRateDate());
        approved.set("amountunit", unit);
        DynamicObjectCollection entries = approved.getDynamicObjectCollection("entryentity");
        // Existing entries, keyed by summary data id, are updated in place, and entries missing
        // from the incoming list stay as they are. Saved entries must have distinct summary data
        // ids, because toMap rejects duplicate keys.
        Map<Long, DynamicObject> entryMap = entries.stream().collect(Collectors.toMap(row -> row.getLong("reportdataid"), row -> row));
        for (ApprovedAmountAmtInfo info : record.getAmountAmtInfoList()) {
            DynamicObject entry = entryMap.get(info.getReportDataId());
            if (entry == null) {
                entry = entries.addNew();
            }
            entry.set("reportdataid", info.getReportDataId());
            entry.set("reportdataids", info.getReportDataIdStr());
            entry.set("approvedamt", info.getApprovedAmt());
            entry.set("amountunit", unit);
            // 没展开过的汇总数据没有明细，保留已存的明细
            if (info.getAmtDetailInfoList() == null || info.getAmtDetailInfoList().isEmpty()) {
                continue;
            }
            DynamicObjectCollection details = entry.getDynamicObjectCollection("subentryentity");
            // When details are given they replace all saved ones, so a detail left out of the list
            // is deleted.
            details.clear();
            for (ApprovedAmountAmtDetailInfo detailInfo : info.getAmtDetailInfoList()) {
                DynamicObject detail = details.addNew();
                detail.set("reportdataid", detailInfo.getReportDataId());
                detail.set("report", detailInfo.getReportId());
                detail.set("reportnumber", detailInfo.getPlanReportNumber());
                detail.set("approvedamt", detailInfo.getApprovedAmt());
                detail.set("originalamt", detailInfo.getOriginalApprovedAmt());
                detail.set("amountunit", detailInfo.getAmountUnit().getNumber());
                detail.set("filluser", detailInfo.getFillUser());
                detail.set("adjustreason", detailInfo.getEvalAdjustReason());
                detail.set("approved", detailInfo.isApproved());
                detail.set("evaldetail", detailInfo.isEvalDetail());
            }
        }
        // The success message comes after the save, so a save that throws shows no message.
        SaveServiceHelper.save(new DynamicObject[]{approved});
        view.showSuccessMessage(ResManager.loadKDString("保存成功。", "EvaluateAmtControllerImpl_1", "tmc-fpm-business"));
    }

    private Map<Long, Integer> loadCustomDimSeqMap(Long systemId) {
        return ((ICustomDimSeqService) FpmServiceFactory.getBizService(ICustomDimSeqService.class)).loadCustomDimSeqMap(systemId);
    }

    /**
     * 汇总记录的审定记录，没有时为 null。
     */
    private DynamicObject loadApprovedAmount(Long sumRecordId) {
        // Asks for at most one key, with no sort order, for the summary record, then loads the
        // full record with its entries.
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(APPROVED_AMOUNT,
                new QFilter("sumrecord", "=", sumRecordId).toArray(), null, 1);
        return pks.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(pks.get(0), APPROVED_AMOUNT);
    }

    /**
     * 一条汇总数据已存的下级数据审定明细：下级数据 id 到明细行。
     */
    private Map<Long, DynamicObject> loadSavedDetails(Long sumRecordId, Long sumDataId) {
        DynamicObject approved = loadApprovedAmount(sumRecordId);
        if (approved == null) {
            return Collections.emptyMap();
        }
        // Only the entries of the given summary data are read. If one detail data id appears more
        // than once, the later detail wins.
        return approved.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> Objects.equals(entry.getLong("reportdataid"), sumDataId))
                .flatMap(entry -> entry.getDynamicObjectCollection("subentryentity").stream())
                .collect(Collectors.toMap(detail -> detail.getLong("reportdataid"), detail -> detail, (a, b) -> b));
    }

    /**
     * 报表各行科目成员 id 到其上级科目成员 id，一次查出。
     */
    private static Map<Long, Long> loadSubjectParentMap(List<DynamicObject> reports) {
        // Distinct non-null subject ids of all rows, so a single fpm_member query covers every
        // report.
        Set<Long> subjectIds = reports.stream().flatMap(report -> report.getDynamicObjectCollection("entryentity").stream())
                .map(row -> EvalReportReader.refId(row, "subject")).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, Long> subjectParentMap = new HashMap<>(subjectIds.size());
        for (DynamicObject member : QueryServiceHelper.query("fpm_member", "id,parent",
                new QFilter("id", "in", subjectIds).toArray())) {
            // A subject without a member row gets no entry, so rows on that subject are never
            // treated as children.
            subjectParentMap.put(member.getLong("id"), EvalReportReader.refId(member, "parent"));
        }
        return subjectParentMap;
    }

    /**
     * 还没有审定过时，表头取自汇总记录及其汇总表。
     */
    private ApprovedAmountRecord newRecord(DynamicObject sumRecord, DynamicObject sumReport) {
        // Rate table and rate date stay unset and the amount list is empty, since nothing has been
        // approved yet.
        ApprovedAmountRecord record = new ApprovedAmountRecord();
        record.setNumber(sumRecord.getString("billno"));
        record.setSystemId(EvalReportReader.refId(sumReport, "bodysystem"));
        record.setSumPlanRecordId((Long) sumRecord.getPkValue());
        record.setSummaryt((SumPlanSumType) ITypeEnum.getByNumber(sumRecord.getString("sumtype"), SumPlanSumType.class));
        record.setMember(EvalReportReader.refId(sumReport, "reportorg"));
        record.setOrgReportType(EvalReportReader.refId(sumReport, "reporttype"));
        record.setOrgReportPeriod(EvalReportReader.refId(sumReport, "reportperiod"));
        record.setAmountUnit(AmountUnit.getByNumber(sumReport.getString("amountunit")));
        record.setAmountAmtInfoList(Collections.emptyList());
        return record;
    }

    /**
     * 已存的审定记录，汇总数据的审定金额换成汇总表的单位。
     */
    private ApprovedAmountRecord toRecord(DynamicObject approved, AmountUnit reportUnit) {
        // Only entries are mapped here; their sub-entry details are read separately by
        // loadSavedDetails when a summary data is expanded.
        ApprovedAmountRecord record = new ApprovedAmountRecord();
        record.setNumber(approved.getString("billno"));
        record.setSystemId(EvalReportReader.refId(approved, "bodysystem"));
        record.setSumPlanRecordId(EvalReportReader.refId(approved, "sumrecord"));
        record.setSummaryt((SumPlanSumType) ITypeEnum.getByNumber(approved.getString("sumtype"), SumPlanSumType.class));
        record.setMember(EvalReportReader.refId(approved, "sumorg"));
        record.setOrgReportType(EvalReportReader.refId(approved, "reporttype"));
        record.setOrgReportPeriod(EvalReportReader.refId(approved, "reportperiod"));
        record.setExRateTable(EvalReportReader.refId(approved, "ratetable"));
        record.setExRateDate(approved.getDate("ratedate"));
        record.setAmountUnit(AmountUnit.getByNumber(approved.getString("amountunit")));
        List<ApprovedAmountAmtInfo> infos = new ArrayList<>(8);
        for (DynamicObject entry : approved.getDynamicObjectCollection("entryentity")) {
            ApprovedAmountAmtInfo info = new ApprovedAmountAmtInfo();
            info.setReportDataId(entry.getLong("reportdataid"));
            info.setReportDataIdStr(entry.getString("reportdataids"));
            // Converted from the entry's stored unit to reportUnit, which load passes as the
            // summary report's unit.
            info.setApprovedAmt(convert(entry, reportUnit));
            infos.add(info);
        }
        record.setAmountAmtInfoList(infos);
        return record;
    }

    /**
     * 审定行（分录或子分录）的审定金额，从行自己的单位换成 target。
     */
    static BigDecimal convert(DynamicObject approvedRow, AmountUnit target) {
        // Both units are mapped by AmountUnit.convert before AmountUtil scales the approved
        // amount. The same method serves entries in toRecord and details in SubDataBuilder.
        return AmountUtil.convert(AmountUnit.convert(AmountUnit.getByNumber(approvedRow.getString("amountunit"))),
                AmountUnit.convert(target), approvedRow.getBigDecimal("approvedamt"));
    }

    /**
     * 由一张下级报表构造待审定数据：汇进来的数据为层级 1，其下级科目（科目成员的 parent 是它的科目，
     * 其余维度相同）的数据依次挂在下面。审定金额有已存的取已存的，否则取计划金额。
     */
    private static class SubDataBuilder {

        private final EvalReportReader reader;
        private final Map<Long, Integer> customDimSeqMap;
        private final Map<Long, DynamicObject> savedDetails;
        /** 科目成员 id -> 上级科目成员 id */
        private final Map<Long, Long> subjectParentMap;

        /**
         * Per-call state: build sets these three fields before toResult runs, and the next build
         * overwrites them, so one builder handles the reports one after another.
         */
        private DynamicObject reportObj;
        private Report report;
        private List<DynamicObject> rows;

        SubDataBuilder(EvalReportReader reader, Map<Long, Integer> customDimSeqMap, Map<Long, DynamicObject> savedDetails,
                       Map<Long, Long> subjectParentMap) {
            this.reader = reader;
            this.customDimSeqMap = customDimSeqMap;
            this.savedDetails = savedDetails;
            this.subjectParentMap = subjectParentMap;
        }

        List<WaitApprovedAmountAmtInfoResultDTO> build(DynamicObject reportObj, List<Long> dataIds, List<Long> currencyIds) {
            this.reportObj = reportObj;
            this.report = reader.toReport(reportObj);
            this.rows = reportObj.getDynamicObjectCollection("entryentity");
            // Top-level rows are the rows of this report whose id is a listed source. A null
            // currency list keeps all currencies, and an empty one keeps none.
            return rows.stream()
                    .filter(row -> dataIds.contains((Long) row.getPkValue()))
                    .filter(row -> currencyIds == null || currencyIds.contains(EvalReportReader.refId(row, "currency")))
                    .map(row -> toResult(row, 1, null))
                    .collect(Collectors.toList());
        }

        private WaitApprovedAmountAmtInfoResultDTO toResult(DynamicObject row, int level, Long parentSubjectId) {
            ReportData data = reader.fill(new ReportData(), reportObj, row, report.getTemplate());
            WaitApprovedAmountAmtInfoResultDTO result = new WaitApprovedAmountAmtInfoResultDTO();
            result.setReportData(data);
            result.setReport(report);
            result.setLevel(level);
            result.setParentSubjectId(parentSubjectId);
            result.setFillWay(row.getString("fillway"));
            result.setChildTemplateId(report.getTemplate().getChildTemplateId());
            result.setCustomDimSeqMap(customDimSeqMap);
            result.setOriginalEvaluateAmt(row.getBigDecimal("planamt"));
            // A saved detail, keyed by the data's id, takes precedence: its amount is converted to
            // the data's unit, and its reason and fill user are carried over. Otherwise the
            // evaluate amount starts at the plan amount. The original amount is the plan amount in
            // both cases.
            DynamicObject saved = savedDetails.get(data.getId());
            if (saved == null) {
                result.setEvaluateAmt(row.getBigDecimal("planamt"));
            } else {
                result.setEvaluateAmt(convert(saved, data.getAmountUnit()));
                result.setEvalAdjustReason(saved.getString("adjustreason"));
                result.setFillUser(EvalReportReader.refId(saved, "filluser"));
            }
            Long subjectId = EvalReportReader.refId(row, "subject");
            // Children are rows of the same report whose subject's parent is this row's subject
            // and whose other dimensions match. They need not be listed sources, and each one
            // recurses one level deeper. Example: a level-1 row on subject S gets level-2 children
            // on subjects whose parent is S, and those get level-3 children the same way. A row
            // without a subject has no children.
            List<WaitApprovedAmountAmtInfoResultDTO> children = subjectId == null ? Collections.emptyList() : rows.stream()
                    .filter(other -> subjectId.equals(subjectParentMap.get(EvalReportReader.refId(other, "subject"))))
                    .filter(other -> EvalReportReader.sameDimsExceptSubject(row, other))
                    .map(other -> toResult(other, level + 1, subjectId))
                    .collect(Collectors.toList());
            result.setChildren(children);
            result.setSubFormula(!children.isEmpty());
            return result;
        }
    }
}

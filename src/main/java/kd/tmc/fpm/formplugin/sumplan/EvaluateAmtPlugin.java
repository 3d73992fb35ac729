/*
 * Drives the form where summed plan amounts are reviewed and adjusted. The head comes from a JSON
 * custom parameter; the summary grid (entryentity) holds one row per summed report data item; the
 * sub grid (subentryentity) holds the per-organization rows behind the selected summary row. After
 * binding, the refresh operation calls loadData, which asks the lazily built controller to load
 * and then clicks the first summary row; each row click loads that row's sub rows once, guarded by
 * entry_needload. Editing a sub row amount pushes the difference up to its parent subject rows and
 * recomputes the summary amount through exchange rates. Save rebuilds an ApprovedAmountRecord from
 * both grids for the controller, and detail-input rows open a modal form whose close reloads the
 * sub grid.
 */
package kd.tmc.fpm.formplugin.sumplan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.enums.AmountUnit;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ITypeEnum;
import kd.tmc.fpm.business.domain.enums.ReportInputType;
import kd.tmc.fpm.business.domain.enums.SumPlanSumType;
import kd.tmc.fpm.business.domain.model.report.EvalReportData;
import kd.tmc.fpm.business.domain.model.report.ReportData;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountAmtDetailInfo;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountAmtInfo;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecord;
import kd.tmc.fpm.business.domain.model.sumplan.ApprovedAmountRecordMore;
import kd.tmc.fpm.business.domain.model.sumplan.EvaluateAmtDetailParam;
import kd.tmc.fpm.business.domain.model.sumplan.EvaluateAmtParam;
import kd.tmc.fpm.business.domain.model.template.ReportTemplate;
import kd.tmc.fpm.business.domain.model.template.TemplateDim;
import kd.tmc.fpm.business.mvc.controller.IEvaluateAmtController;
import kd.tmc.fpm.business.mvc.controller.impl.EvaluateAmtControllerImpl;
import kd.tmc.fpm.business.mvc.service.dto.EvalLoadParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtDTO;
import kd.tmc.fpm.business.mvc.service.dto.WaitApprovedAmountAmtInfoResultDTO;
import kd.tmc.fpm.business.mvc.view.IEvaluateView;
import kd.tmc.fpm.business.service.dimension.ICustomDimSeqService;
import kd.tmc.fpm.business.servicefactory.FpmServiceFactory;
import kd.tmc.fpm.common.enums.AmountUnitEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.property.EvaluateAmtProp;
import kd.tmc.fpm.common.utils.AmountUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Acts as the form plugin and, through IEvaluateView, as the view object passed to
 * EvaluateAmtControllerImpl; its public initialize(ApprovedAmountRecordMore) and
 * initializeSubEntry fill the two grids from the data they are given.
 */
public class EvaluateAmtPlugin extends AbstractFormPlugin implements IEvaluateView {

    /**
     * Built on first use by getOrCreate with this plugin as its view; read it only through
     * getOrCreate, because it stays null until then.
     */
    private IEvaluateAmtController evaluateAmtController;

    /**
     * Indent unit for organization names in the sub grid; getTreeTabName prepends it once per
     * level.
     */
    private static final String TREE_TAB = "  ";

    private static final String MUTEX_LOCK_CACHE_KEY = "MUTEX_LOCK_CACHE_KEY";

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {

    }

    /**
     * Fills the head before binding, so amtunit, ratetable, ratedate, bodysys and sumrecordid are
     * already in the model when afterBindData triggers refresh and the later load converts amounts
     * and queries dimensions.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setHead();
    }

    /**
     * Registers the grid listeners for this form instance: a row click on the summary grid loads
     * that row's sub rows on demand, and a hyperlink click on a sub row opens the detail form for
     * detail-input rows.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addRowClickListener(new RowClickEventListener() {
            @Override
            public void entryRowClick(RowClickEvent evt) {
                RowClickEventListener.super.entryRowClick(evt);
                int row = evt.getRow();
                // A row of -1 means no summary row was hit, so there is nothing to load.
                if (row == -1){
                    return;
                }
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                DynamicObject dynamicObject = entryEntity.get(row);
                // entry_needload is true for fresh summary rows and after reloadSubEntry, and
                // initializeSubEntry clears it, so a row's sub rows are fetched only on its first
                // click or after the detail form closes.
                boolean needLoad = dynamicObject.getBoolean("entry_needload");
                if (needLoad){
                    Long sumRecordId = (Long)getModel().getValue("sumrecordid");
                    DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entry_summarycurrencymap");
                    // Collects the ids of every currency summed into this row from the multi-value
                    // entry_summarycurrencymap, skipping empty values; an empty collection gives
                    // an empty list.
                    List<Long> currencyIds = EmptyUtil.isEmpty(dynamicObjectCollection) ? Collections.emptyList()
                            : dynamicObjectCollection.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid"))
                            .filter(Objects::nonNull)
                            .map(DataEntityBase::getPkValue)
                            .map(Long.class::cast)
                            .collect(Collectors.toList());
                    // Requests the sub rows for this summary row, passing its report data ids,
                    // approval id, summed currencies and own currency; entry_currency is read
                    // without a null check, so every summary row must carry a currency.
                    getOrCreate().loadWaitApprovedAmountAmtInfo(WaitApprovedAmountAmtDTO.builder()
                            .sumRecordId(sumRecordId)
                            .allSubOrgId(getAllSubReportOrgIds())
                            .reportDataIdStr(dynamicObject.getString("entry_sumreportdataids"))
                            .approvalId(dynamicObject.getLong("entry_sumapprovalid"))
                            .currencyIds(currencyIds)
                            .currencyId((Long) dynamicObject.getDynamicObject("entry_currency").getPkValue()).build());
                }
            }
        });
        SubEntryGrid subEntryGrid = this.getControl("subentryentity");
        subEntryGrid.addHyperClickListener(hyperLinkClickEvent -> {
            // rowIndex is the clicked sub row within the current summary row, so the summary row
            // is resolved from the model's current index before the sub row is read.
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            int currentIndex = getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject dataEntity = getModel().getDataEntity(true);
            DynamicObject sumEntry = dataEntity.getDynamicObjectCollection("entryentity").get(currentIndex);
            DynamicObject dynamicObject = sumEntry.getDynamicObjectCollection("subentryentity").get(rowIndex);
            String fillWay = dynamicObject.getString("eval_fillway");
            // Only detail-input rows open the detail form, and only the clicked row is passed;
            // other fill ways ignore the click.
            if (Objects.equals(fillWay, ReportInputType.DETAIL_INPUT.getNumber())){
                openDetailForm(sumEntry, Collections.singletonList(dynamicObject));
            }
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The batch detail button opens the detail form before the operation runs; other operation
        // keys pass through unchanged.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey){
            case "batchevaldetail":
                this.batchEvalDetail();
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed result stops any follow-up work; a missing result is treated as success.
        if (EmptyUtil.isNoEmpty(operationResult) && !operationResult.isSuccess()){
            return;
        }
        switch (operateKey) {
            case "save":
                // On save, the form's head and both grids are turned into an ApprovedAmountRecord
                // and passed to the controller; on refresh, the whole form is reloaded through
                // loadData.
                ApprovedAmountRecord amountRecord = this.getApprovedAmountRecord();
                getOrCreate().save(amountRecord);
                break;
            case "refresh":
                this.loadData();
                break;
            default:
        }
    }

    /**
     * Rebuilds the summary grid from a loaded record. Head values are copied only when the form
     * was opened from link search, since otherwise setHead already filled them. Each summary row
     * keeps its prior approved amount when the record has one, and dimension columns that receive
     * no value in any row are hidden afterwards.
     */
    public void initialize(ApprovedAmountRecordMore record) {
        ApprovedAmountRecord amountRecord = record.getRecord();
        if (this.isFromSearch()) {
            this.initHead(amountRecord);
        }
        List<Long> subReportOrgIds = record.getAllSubOrgIds();
        getModel().setValue("subreportorg", subReportOrgIds.toArray());

        ReportTemplate template = record.getSumPlanReport().getTemplate();
        List<TemplateDim> allTemplateDim = template.getAllTemplateDim();
        Map<Long, Integer> customDimSeqMap = record.getCustomDimSeqMap();
        // Keys of the template's non-detail dimensions, custom ones written as their type number
        // plus an underscore plus their sequence, so a custom dimension with sequence 2 ends in
        // _2; only these dimensions are written to summary rows.
        Set<String> dimNumberSet = allTemplateDim.stream()
                .filter(templateDim -> !templateDim.isDetailDim())
                .map(templateDim -> {
                    if (templateDim.getDimType().isCustomDim()) {
                        return templateDim.getDimType().getNumber() + "_" + customDimSeqMap.get(templateDim.getDimensionId());
                    }
                    return templateDim.getDimType().getNumber();
                }).collect(Collectors.toSet());

        List<EvalReportData> reportDataList = record.getReportDataList();
        List<ApprovedAmountAmtInfo> amountAmtInfoList = amountRecord.getAmountAmtInfoList();
        // Indexed by report data id; Collectors.toMap throws if two infos share an id, so ids must
        // be unique within the record.
        final Map<Long, ApprovedAmountAmtInfo> amtInfoMap = EmptyUtil.isEmpty(amountAmtInfoList) ? Collections.emptyMap()
                : amountAmtInfoList.stream().collect(Collectors.toMap(ApprovedAmountAmtInfo::getReportDataId, Function.identity()));
        // Existing rows are removed before the empty check, so an empty report data list leaves a
        // cleared grid rather than stale rows.
        this.getModel().deleteEntryData("entryentity");
        if (EmptyUtil.isEmpty(reportDataList)) {
            return;
        }
        Map<Long, List<Long>> currencyListMap = record.getCurrencyListMap();
        // rows holds the model index of each new row in report data order, so rows[index] pairs
        // with the index-th report data item.
        int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", reportDataList.size());
        int index = 0;
        Map<String, Boolean> visibleMap = new HashMap<>(8);
        // Head amount unit; every amount written below is converted from the data's own unit into
        // it.
        AmountUnitEnum approvedDefaultAmtUnitEnum = AmountUnitEnum.get((String) getModel().getValue("amtunit"));
        for (EvalReportData reportData : reportDataList) {
            List<TemplateDim> dimList = reportData.getDimList();
            List<Object> dimValList = reportData.getDimValList();
            // The lambda needs an effectively final copy because index is advanced at the end of
            // each pass.
            final int rowIndex = index;
            // Writes each dimension value into its summary column when the dimension is one of the
            // template's non-detail dimensions, and records in visibleMap which columns got a
            // value.
            setEntryMemberField(visibleMap, num -> dimNumberSet.contains(num), dimList, dimValList, EvaluateAmtProp.SUM_ENTRY_DIM_TYPE_FIELD_MAP, record.getCustomDimSeqMap(),
                    pair -> getModel().setValue((String) pair.getLeft(), pair.getRight(), rows[rowIndex]));
            // Prior approved amount for this row, looked up by the approval report data id.
            ApprovedAmountAmtInfo approvedAmountAmtInfo = amtInfoMap.get(reportData.getApprovalReportDataId());
            Long currencyId = (Long) reportData.getDimValByDimType(DimensionType.CURRENCY, null);
            // Currency list for this row's currency, with the row's own currency appended when
            // missing; the row click and getTargetCurrencyAmt later read it back to find source
            // currencies.
            List<Long> currencyList = currencyListMap.getOrDefault(currencyId, new ArrayList<>(2));
            if (!currencyList.contains(currencyId)) {
                currencyList.add(currencyId);
            }
            if (EmptyUtil.isNoEmpty(currencyList)) {
                getModel().setValue("entry_summarycurrencymap", currencyList.toArray(new Long[0]), rows[index]);
            }
            this.getModel().setValue("entry_sumapprovalid", reportData.getApprovalReportDataId(), rows[index]);
            this.getModel().setValue("entry_sumreportdataids", reportData.getReportDataIdStr(), rows[index]);
            // Marks the row so its first click loads sub rows.
            this.getModel().setValue("entry_needload", Boolean.TRUE, rows[index]);
            AmountUnitEnum dataAmtUnitEnum = AmountUnit.convert(reportData.getAmountUnit());
            BigDecimal reportPlanAmt = AmountUtil.convert(dataAmtUnitEnum, approvedDefaultAmtUnitEnum, reportData.getReportPlanAmt());
            this.getModel().setValue("entry_reportamt", reportPlanAmt, rows[index]);
            // 有审定数值就取，没有默认取原报表本期金额，都是默认表的金额单位
            BigDecimal evaluateAmt = EmptyUtil.isEmpty(approvedAmountAmtInfo) ? reportData.getOriginalPlanAmt() : approvedAmountAmtInfo.getApprovedAmt();
            evaluateAmt = AmountUtil.convert(dataAmtUnitEnum, approvedDefaultAmtUnitEnum, evaluateAmt);
            // index is advanced only here, after the last write to this row.
            this.getModel().setValue("entry_evaluateamt", evaluateAmt, rows[index++]);
        }
        // Hides every summary dimension column that no row filled, keeping shown only the columns
        // marked true in visibleMap.
        for (String field : EvaluateAmtProp.SUM_ENTRY_DIM_TYPE_FIELD_MAP.values()) {
            if (Objects.equals(Boolean.TRUE, visibleMap.get(field))) {
                continue;
            }
            this.getView().setVisible(Boolean.FALSE, field);
        }
        // Reads the body system's dimensions so custom dimension columns can be captioned with
        // their dimension names.
        Long systemId = ((DynamicObject) this.getModel().getValue("bodysys")).getLong("id");
        DynamicObjectCollection dimDyColl = QueryServiceHelper.query("fpm_dimension", String.join(",", "id", "name", "basedata"),
                new QFilter[]{new QFilter("bodysystem", "=", systemId)});
        setCustomDimFieldName(EvaluateAmtProp.SUM_ENTRY_DIM_TYPE_FIELD_MAP, dimDyColl, record.getCustomDimSeqMap());

        // 更新视图
        this.getView().updateView("entryentity");
    }

    /**
     * Runs the refresh operation after binding; afterDoOperation then calls loadData, which loads
     * the data and clicks the first summary row.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().invokeOperation("refresh");
        this.getView().updateView("subentryentity");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "batchevaldetail":
                reloadSubEntry();
                break;
            default:
        }
    }

    /**
     * Replaces the current summary row's sub rows with the given results, ordered by organization,
     * and writes their level-1 total, converted into the row's currency and the head unit, as the
     * row's evaluated amount. It then clears entry_needload, sets sub grid column visibility and
     * captions custom dimension columns.
     */
    public void initializeSubEntry(List<WaitApprovedAmountAmtInfoResultDTO> resultList) {
        IDataModel model = this.getModel();
        int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(currentRowIndex);
        DynamicObjectCollection dynamicObjectCollection = entryRowEntity.getDynamicObjectCollection("subentryentity");
        // Deletes from the last row down so earlier indexes stay valid while rows are removed.
        for (int i = dynamicObjectCollection.size() - 1; i >= 0; i--) {
            model.deleteEntryRow("subentryentity", i);
        }
        BigDecimal totalEvalAmt = BigDecimal.ZERO;
        Map<Long, DynamicObject> subMemberLevelMap = this.getSubMemberObjectMap();
        // Orders top-level results by their organization's position among the sorted long numbers
        // of the sub report organizations.
        List<WaitApprovedAmountAmtInfoResultDTO> sortedResult = resultList.stream().sorted(Comparator.comparing(this::getScore)).collect(Collectors.toList());
        Map<String, Boolean> visibleMap = new HashMap<>(8);
        totalEvalAmt = this.addSubEntry(currentRowIndex, totalEvalAmt, subMemberLevelMap, sortedResult, visibleMap);
        model.setValue("entry_evaluateamt", totalEvalAmt, currentRowIndex);
        // Prevents the next click on this row from loading again.
        model.setValue("entry_needload", Boolean.FALSE, currentRowIndex);

        this.getView().updateView("entry_evaluateamt", currentRowIndex);

        Long systemId = ((DynamicObject) this.getModel().getValue("bodysys")).getLong("id");
        DynamicObjectCollection dimDyColl = QueryServiceHelper.query("fpm_dimension", String.join(",", "id", "name", "basedata"),
                new QFilter[]{new QFilter("bodysystem", "=", systemId)});
        // Custom dimension sequences come from the first result; with no results they are loaded
        // for the system instead.
        setSubEntryDimTypeFieldVisible(visibleMap, dimDyColl, EmptyUtil.isEmpty(resultList)
                ? loadCustomDimSeqMap(systemId) : resultList.get(0).getCustomDimSeqMap());

        setCustomDimFieldName(EvaluateAmtProp.EVAL_ENTRY_DIM_TYPE_FIELD_MAP, dimDyColl, EmptyUtil.isEmpty(resultList)
                ? loadCustomDimSeqMap(systemId) : resultList.get(0).getCustomDimSeqMap());
    }

    /**
     * True only when the custom parameter from equals linkSearch; it makes initialize copy the
     * record head and opens the detail form read-only.
     */
    public boolean isFromSearch() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String from = formShowParameter.getCustomParam("from");
        return Objects.equals(from, "linkSearch");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            // Only edits to a sub row's evaluated amount roll up into parent subject rows and the
            // summary row.
            case "eval_evaluateamt":
                this.upperSum(e);
                break;
            default:
        }
    }
    
    public void showErrMessage(List<String> errMessageList) {
        // Shows all messages in one error notification joined by semicolons, so messages a and b
        // appear as a;b.
        getView().showErrorNotification(errMessageList.stream().collect(Collectors.joining(";")));
    }

    public void showSuccessMessage(String successMessage) {
        getView().showSuccessNotification(successMessage);
    }
    
    /**
     * Asks the controller to load, using the ids carried in the opening parameter. If the summary
     * grid then has rows, it selects the first one and fires its row click so that row's sub rows
     * load at once.
     */
    private void loadData() {
        EvaluateAmtParam evaluateAmtParam = getEvaluateAmtParam();
        getOrCreate().load(EvalLoadParamDTO.builder()
                .sumRecordId(evaluateAmtParam.getSumRecordId())
                .sumOrgId(evaluateAmtParam.getSumReportOrgId())
                .systemId(evaluateAmtParam.getSystemId())
                .reportTypeId(evaluateAmtParam.getReportTypeId())
                .reportDataIdList(evaluateAmtParam.getReportDataIdList())
                .build());
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (EmptyUtil.isNoEmpty(entryEntity)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.selectRows(0);
            entryGrid.entryRowClick(0);
        }
    }

    /**
     * Copies the record's head into the model and refreshes each head field; the amount unit is
     * always set to ONE, whatever unit the record holds.
     */
    private void initHead(ApprovedAmountRecord amountRecord) {
        IDataModel model = this.getModel();
        model.setValue("bodysys", amountRecord.getSystemId());
        model.setValue("sumtype", amountRecord.getSummaryt());
        model.setValue("sumreportorg", amountRecord.getMember());
        model.setValue("reporttype", amountRecord.getOrgReportType());
        model.setValue("reportperiod", amountRecord.getOrgReportPeriod());
        model.setValue("ratetable", amountRecord.getExRateTable());
        model.setValue("ratedate", amountRecord.getExRateDate());
        model.setValue("amtunit", AmountUnitEnum.ONE.getValue());
        model.setValue("sumrecordid", amountRecord.getSumPlanRecordId());
        model.setValue("billno", amountRecord.getNumber());
        IFormView view = this.getView();
        view.updateView("billno");
        view.updateView("bodysys");
        view.updateView("sumtype");
        view.updateView("sumreportorg");
        view.updateView("reporttype");
        view.updateView("reportperiod");
        view.updateView("ratetable");
        view.updateView("ratedate");
        view.updateView("amtunit");
        view.updateView("sumrecordid");
    }

    /**
     * Sets sub grid dimension columns. A column that got a value in some row stays visible. An
     * empty column is shown only when its dimension exists in the body system and is company,
     * settlement type or a custom dimension; otherwise it is hidden.
     */
    private void setSubEntryDimTypeFieldVisible(Map<String, Boolean> visibleMap, DynamicObjectCollection dimDyColl, Map<Long, Integer> customDimSeqMap) {
        // Type numbers of the system's dimensions, custom ones written as the custom number plus
        // an underscore plus the sequence, so they match the keys of
        // EVAL_ENTRY_DIM_TYPE_FIELD_MAP.
        Set<String> dimTypeNumberSet = dimDyColl.stream()
                .map(dy -> {
                    if (Objects.equals(DimensionType.CUSTOM.getNumber(), dy.getString("basedata"))){
                        Long dimId = dy.getLong("id");
                        return DimensionType.CUSTOM.getNumber() + "_" + customDimSeqMap.get(dimId);
                    }
                    return dy.getString("basedata");
                }).collect(Collectors.toSet());
        EvaluateAmtProp.EVAL_ENTRY_DIM_TYPE_FIELD_MAP.forEach((number, field) -> {
            if (Objects.equals(Boolean.TRUE, visibleMap.get(field))) {
                return;
            }
            // indexOf equal to 0 matches any key that starts with the custom number, which covers
            // every custom sequence key.
            boolean fieldMustVisible = dimTypeNumberSet.contains(number) &&
                    (Objects.equals(number, DimensionType.COMPANY.getNumber()) || Objects.equals(number,
                            DimensionType.SETTLEMENT_TYPE.getNumber())
                            || number.indexOf(DimensionType.CUSTOM.getNumber()) == 0);
            if (fieldMustVisible) {
                visibleMap.put(field, Boolean.TRUE);
                this.getView().setVisible(Boolean.TRUE, field);
                return;
            }
            this.getView().setVisible(Boolean.FALSE, field);
        });
    }

    /**
     * Appends one sub row per result and, right after it, its children through recursion, so every
     * parent subject row sits above its children; updateParentSubjectEvalAmtIfNeed depends on that
     * order. Only level-1 results add to the returned total; the recursive calls start from zero
     * and their totals are dropped.
     */
    private BigDecimal addSubEntry(int currentIndex, BigDecimal totalEvalAmt, Map<Long, DynamicObject> subMemberLevelMap, List<WaitApprovedAmountAmtInfoResultDTO> sortedResult, Map<String, Boolean> visibleMap) {
        if (EmptyUtil.isEmpty(sortedResult)) {
            return totalEvalAmt;
        }
        AmountUnitEnum evaluateDefaultAmtUnitEnum = AmountUnitEnum.get((String) getModel().getValue("amtunit"));
        for (WaitApprovedAmountAmtInfoResultDTO result : sortedResult) {
            IDataModel model = this.getModel();
            // The new row goes to the end of the current summary row's sub grid.
            int index = model.createNewEntryRow("subentryentity");
            ReportData reportData = result.getReportData();
            List<TemplateDim> dimList = reportData.getDimList();
            List<Object> dimValList = reportData.getDimValList();
            // No predicate is given, so every dimension with a mapped column is written.
            setEntryMemberField(visibleMap, null, dimList, dimValList, EvaluateAmtProp.EVAL_ENTRY_DIM_TYPE_FIELD_MAP, result.getCustomDimSeqMap(),
                    pair -> model.setValue((String) pair.getLeft(), pair.getRight(), index, currentIndex));
            Long orgMemberId = (Long) reportData.getDimValByDimType(DimensionType.ORG, null);
            // The organization member must be one of the sub report organizations, since its name
            // is read without a null check.
            DynamicObject subOrg = subMemberLevelMap.get(orgMemberId);
            // The name is indented by level, so level 2 gives four leading spaces.
            model.setValue("eval_reportorgname", this.getTreeTabName(result.getLevel(),
                    subOrg.getString("name")), index, currentIndex);
            model.setValue("eval_fillway", result.getFillWay(), index, currentIndex);
            model.setValue("eval_formulamem", result.isSubFormula(), index, currentIndex);
            model.setValue("eval_childtemplateid", result.getChildTemplateId(), index, currentIndex);
            AmountUnitEnum dataAmtUnitEnum = AmountUnit.convert(reportData.getAmountUnit());
            BigDecimal reportPlanAmt = AmountUtil.convert(dataAmtUnitEnum, evaluateDefaultAmtUnitEnum, reportData.getReportPlanAmt());
            model.setValue("eval_reportamt", reportPlanAmt, index, currentIndex);
            // Only level-1 rows count toward the summary amount, converted into the summary row's
            // currency.
            if (result.getLevel() == 1) {
                totalEvalAmt = totalEvalAmt.add(getTargetCurrencyAmt(result.getEvaluateAmt(), reportData, currentIndex));
            }
            BigDecimal evaluateAmt = AmountUtil.convert(dataAmtUnitEnum, evaluateDefaultAmtUnitEnum, result.getEvaluateAmt());
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "eval_evaluateamt", evaluateAmt, index, currentIndex);
            BigDecimal originalApprovalAmt = AmountUtil.convert(dataAmtUnitEnum, evaluateDefaultAmtUnitEnum, result.getOriginalEvaluateAmt());
            model.setValue("eval_originalapprovalamt", originalApprovalAmt, index, currentIndex);
            model.setValue("eval_amtunit", evaluateDefaultAmtUnitEnum.getValue(), index, currentIndex);
            model.setValue("eval_evaladjustreason", result.getEvalAdjustReason(), index, currentIndex);
            model.setValue("eval_reportdataid", reportData.getId(), index, currentIndex);
            model.setValue("eval_planreportid", reportData.getReportId(), index, currentIndex);
            model.setValue("eval_planreportnumber", result.getReport().getNumber(), index, currentIndex);
            // The fill user falls back to the current user when the result has none.
            model.setValue("eval_filluser", EmptyUtil.isEmpty(result.getFillUser()) ? Long.valueOf(RequestContext.get().getCurrUserId()) : result.getFillUser(), index, currentIndex);
            model.setValue("eval_parentsubjectid", result.getParentSubjectId(), index, currentIndex);
            // Children go right below their parent; the subtotal this call returns is not used.
            this.addSubEntry(currentIndex, BigDecimal.ZERO, subMemberLevelMap, result.getChildren(), visibleMap);
        }
        return totalEvalAmt;
    }

    /**
     * Converts one top-level evaluated amount into the summary row's currency and the head amount
     * unit. The result's currency is the value of its currency dimension, matched against the
     * row's summary currency list, and both currencies are compared and rated by their sourceid.
     * An empty amount gives zero; a missing rate raises a business exception naming the rate table
     * and both currencies.
     */
    private BigDecimal getTargetCurrencyAmt(BigDecimal evalAmt, ReportData reportData, int entryIndex) {
        if (EmptyUtil.isEmpty(evalAmt)) {
            return BigDecimal.ZERO;
        }

        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        DynamicObject dynamicObject = entryEntity.get(entryIndex);
        DynamicObject targetCurrencyDy = dynamicObject.getDynamicObject("entry_currency");
        Long targetCurrencyId = targetCurrencyDy.getLong("sourceid");

        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entry_summarycurrencymap");
        // Stays 0L when the report data has no currency dimension; the lookup below then needs a
        // summary currency with that id.
        Object value = 0L;
        List<TemplateDim> dimList = reportData.getDimList();
        for (int i = 0; i < dimList.size(); i++) {
            TemplateDim templateDim = dimList.get(i);
            if (templateDim.getDimType() == DimensionType.CURRENCY) {
                value = reportData.getDimValList().get(i);
                break;
            }
        }
        Object finalVal = value;
        // findFirst().get() throws when the result's currency is not in entry_summarycurrencymap,
        // so that list must include every summed currency.
        DynamicObject sourceCurrencyDy = dynamicObjectCollection.stream()
                .map(dy->dy.getDynamicObject("fbasedataid"))
                .filter(dy->Objects.equals(finalVal, dy.getPkValue()))
                .findFirst().get();
        Long sourceCurrencyId = sourceCurrencyDy.getLong("sourceid");
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject rateTable = dataEntity.getDynamicObject("ratetable");
        Long rateTableId = (Long) rateTable.getPkValue();
        Date rateDate = dataEntity.getDate("ratedate");
        BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(rateTableId, sourceCurrencyId, targetCurrencyId, rateDate);
        // The same source and target currency means a rate of one, whatever the rate table
        // returns.
        if (Objects.equals(sourceCurrencyId, targetCurrencyId)) {
            exchangeRate = BigDecimal.ONE;
        }
        if (exchangeRate == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("汇率表“%1$s”没有维护源币种“%2$s”到目标币种“%3$s”的汇率信息，请确认后再操作。",
                    "EvaluateAmtPlugin_1", "tmc-fpm-formplugin"), rateTable.getString("name"),
                    sourceCurrencyDy.getString("name"), targetCurrencyDy.getString("name")));
        }
        // The amount is converted from the report data's own unit, not from the head unit.
        String sourceAmtUnit = reportData.getAmountUnit().getNumber();
        return getRateChangedEvalAmount(evalAmt, exchangeRate, sourceAmtUnit);
    }

    /**
     * Sort key for a result: the position of its organization's long number among the
     * alphabetically sorted long numbers of the sub report organizations. For example, long
     * numbers C, A and A.B sort to A, A.B, C, giving scores 0, 1 and 2. An organization not in the
     * list scores -1 and sorts first.
     */
    private int getScore(WaitApprovedAmountAmtInfoResultDTO result) {
        DynamicObjectCollection subOrg = (DynamicObjectCollection) this.getModel().getValue("subreportorg");
        Map<Object, String> orgMemberLongNumberMap = subOrg.stream()
                .map(dy -> dy.getDynamicObject("fbasedataid"))
                .collect(Collectors.toMap(dy -> dy.getPkValue(), dy -> dy.getString("longnumber")));
        List<String> longNumberSortList = orgMemberLongNumberMap.values().stream().sorted().collect(Collectors.toList());
        ReportData reportData = result.getReportData();
        Object orgId = reportData.getDimValByDimType(DimensionType.ORG, null);
        return longNumberSortList.indexOf(orgMemberLongNumberMap.get(orgId));
    }

    /**
     * Sub report organization objects keyed by id; toMap throws on a repeated id.
     */
    private Map<Long, DynamicObject> getSubMemberObjectMap() {
        DynamicObjectCollection subReportOrg = (DynamicObjectCollection) this.getModel().getValue("subreportorg");
        return subReportOrg.stream().map(dy -> dy.getDynamicObject("fbasedataid")).collect(Collectors.toMap(dy -> (Long) dy.getPkValue(), Function.identity()));
    }

    /**
     * Level 2 and name Org give four spaces followed by Org; a level below 1 leaves the name as it
     * is.
     */
    private String getTreeTabName(int level, String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= level; i++) {
            sb.append(TREE_TAB);
        }
        sb.append(name);
        return sb.toString();
    }

    /**
     * Walks the dimension list and the value list in step, index by index, so both must share
     * order and length. Each dimension maps to a column key, custom ones as the custom number plus
     * an underscore plus the sequence; dimensions without a column are skipped. A non-empty value
     * that passes the predicate goes to consumer as a column-value pair, and the first such value
     * marks the column visible and captions custom columns with the dimension name.
     */
    private void setEntryMemberField(Map<String, Boolean> visibleMap, Predicate<String> predicate, List<TemplateDim> dimList,
                                     List<Object> dimValList, Map<String, String> fieldMap, Map<Long, Integer> customDimSeqMap,
                                     Consumer<Pair> consumer) {
        for (int i = 0; i < dimList.size(); i++) {
            TemplateDim templateDim = dimList.get(i);
            Object val = dimValList.get(i);
            String number = templateDim.getDimType().isCustomDim() ?
                    DimsionEnums.CUSTOM.getNumber() + "_" + customDimSeqMap.get(templateDim.getDimensionId())
                    : templateDim.getDimType().getNumber();
            String field = fieldMap.get(number);
            if (EmptyUtil.isEmpty(field)) {
                continue;
            }
            // A null predicate accepts every key.
            if (EmptyUtil.isEmpty(predicate)) {
                predicate = str -> true;
            }
            // Columns that are seen but never filled stay false, so callers can hide them.
            visibleMap.putIfAbsent(field, Boolean.FALSE);
            if (EmptyUtil.isNoEmpty(val) && predicate.test(number)) {
                consumer.accept(Pair.of(field, val));
                Boolean visible = visibleMap.get(field);
                // Only the first fill of a column sets visibility and the caption; later rows skip
                // this step.
                if (visible != null && !visible) {
                    visibleMap.put(field, Boolean.TRUE);
                    if (templateDim.getDimType().isCustomDim()){
                        BasedataEdit basedataEdit = this.getControl(field);
                        basedataEdit.setCaption(new LocaleString(templateDim.getDimensionName()));
                    }
                }
            }
        }
    }

    /**
     * Copies the opening parameter into the head; called from beforeBindData, before any load.
     */
    private void setHead() {
        EvaluateAmtParam evaluateAmtParam = getEvaluateAmtParam();
        IDataModel model = this.getModel();
        model.setValue("billno", evaluateAmtParam.getNumber());
        model.setValue("bodysys", evaluateAmtParam.getSystemId());
        model.setValue("sumtype", evaluateAmtParam.getSumType());
        model.setValue("sumreportorg", evaluateAmtParam.getSumReportOrgId());
        model.setValue("reporttype", evaluateAmtParam.getReportTypeId());
        model.setValue("reportperiod", evaluateAmtParam.getReportPeriodId());
        model.setValue("ratetable", evaluateAmtParam.getRateTableId());
        model.setValue("ratedate", evaluateAmtParam.getRateDate());
        model.setValue("amtunit", evaluateAmtParam.getAmtUnit());
        model.setValue("evaluatecell", evaluateAmtParam.getEvaluateCell());
        model.setValue("sumrecordid", evaluateAmtParam.getSumRecordId());
        model.setValue("evaluatereport", evaluateAmtParam.getEvaluateReport());
        model.setValue("evaluatereportid", evaluateAmtParam.getEvaluateReportId());
    }

    /**
     * Handles an edit of a sub row amount. It first adds the change to each parent subject row
     * above, then recomputes the summary row amount as the sum of the level-1 sub rows, each
     * converted into the summary currency and the head unit. Rates are looked up once per source
     * currency per call. If a rate is missing, a tip is shown, the edited cell and its parent rows
     * return to their old values and the summary amount is left unchanged.
     */
    private void upperSum(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        if (EmptyUtil.isEmpty(changeSet)){
            return;
        }
        // Only the first entry of the change set is used.
        ChangeData changeData = changeSet[0];
        if (EmptyUtil.isEmpty(changeData)){
            return;
        }
        BigDecimal newValue = (BigDecimal) changeData.getNewValue();
        BigDecimal oldValue = (BigDecimal) changeData.getOldValue();
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = dynamicObjectCollection.get(currentRowIndex);
        // The edited cell is taken to be the current sub row of the current summary row.
        int subEntryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("subentryentity");
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection("subentryentity");
        DynamicObject evalEntry = objectCollection.get(subEntryCurrentRowIndex);
        updateParentSubjectEvalAmtIfNeed(evalEntry, objectCollection, currentRowIndex, subEntryCurrentRowIndex, newValue, oldValue);
        // 计算目标币种
        DynamicObject targetCurrency = dynamicObject.getDynamicObject("entry_currency");
        Long targetCurrencyId = targetCurrency.getLong("sourceid");
        // 获取汇率表、汇率日期
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject rateTable = dataEntity.getDynamicObject("ratetable");
        Long rateTableId = (Long) rateTable.getPkValue();
        Date rateDate = dataEntity.getDate("ratedate");
        // Caches rates by source currency id; a currency equal to the target gets a rate of one
        // without a lookup.
        Map<Long, BigDecimal> exchangeRateMap = new HashMap<>();
        BigDecimal entryEvalAmt = BigDecimal.ZERO;
        for (DynamicObject subEntryRow : objectCollection) {
            // As in initializeSubEntry, only level-1 rows (no parent subject) count; a parent row
            // already holds its children.
            if (subEntryRow.getLong("eval_parentsubjectid") != 0L) {
                continue;
            }
            String subEntryRowEvalAmtUnit = subEntryRow.getString("eval_amtunit");
            BigDecimal subEntryRowEvalAmt = subEntryRow.getBigDecimal("eval_evaluateamt");
            DynamicObject subEntryRowCurrency = subEntryRow.getDynamicObject("eval_currency");
            Long subEntryRowSourceCurrencyId = subEntryRowCurrency.getLong("sourceid");
            if (exchangeRateMap.containsKey(subEntryRowSourceCurrencyId)) {
                entryEvalAmt = entryEvalAmt.add(getRateChangedEvalAmount(subEntryRowEvalAmt,
                        exchangeRateMap.get(subEntryRowSourceCurrencyId), subEntryRowEvalAmtUnit));
                continue;
            }
            if (Objects.equals(subEntryRowSourceCurrencyId, targetCurrencyId)){
                exchangeRateMap.put(subEntryRowSourceCurrencyId, BigDecimal.ONE);
                entryEvalAmt = entryEvalAmt.add(getRateChangedEvalAmount(subEntryRowEvalAmt,
                        exchangeRateMap.get(subEntryRowSourceCurrencyId), subEntryRowEvalAmtUnit));
                continue;
            }
            BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(rateTableId, subEntryRowSourceCurrencyId, targetCurrencyId, rateDate);
            if (exchangeRate == null) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("汇率表“%1$s”没有维护源币种“%2$s”到目标币种“%3$s”的汇率信息，请确认后再操作。",
                        "EvaluateAmtPlugin_1", "tmc-fpm-formplugin"), rateTable.getString("name"),
                        subEntryRowCurrency.getString("name"), targetCurrency.getString("name")));
                // Restores the edited cell and its parent rows to their old values and stops before
                // the summary amount is written.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "eval_evaluateamt", oldValue, subEntryCurrentRowIndex, currentRowIndex);
                updateParentSubjectEvalAmtIfNeed(evalEntry, objectCollection, currentRowIndex, subEntryCurrentRowIndex, oldValue, newValue);
                return;
            }
            exchangeRateMap.put(subEntryRowSourceCurrencyId, exchangeRate);
            entryEvalAmt = entryEvalAmt.add(getRateChangedEvalAmount(subEntryRowEvalAmt,
                    exchangeRateMap.get(subEntryRowSourceCurrencyId), subEntryRowEvalAmtUnit));
        }
        // Total over level-1 sub rows: with every unit ONE, a row of 100 in the target currency and
        // a row of 50 at rate 2 give 200.
        this.getModel().setValue("entry_evaluateamt", entryEvalAmt, currentRowIndex);
    }

    /**
     * Adds newValue minus oldValue to each ancestor subject row. It scans upward from the edited
     * row; when a row's subject equals the current parent subject id, that row gets the difference
     * and its own parent becomes the next target, until a row has no parent. For example, a child
     * changed from 100 to 150 raises its parent from 300 to 350 and the grandparent from 1000 to
     * 1050.
     */
    private void updateParentSubjectEvalAmtIfNeed(DynamicObject evalEntry, DynamicObjectCollection objectCollection,
                                                  int currentRowIndex, int subEntryCurrentRowIndex, BigDecimal newValue, BigDecimal oldValue) {
        Long parentSubjectId = evalEntry.getLong("eval_parentsubjectid");
        if (EmptyUtil.isEmpty(parentSubjectId)) {
            return;
        }
        for (int i = subEntryCurrentRowIndex - 1; i >= 0; i--) {
            DynamicObject dynamicObject = objectCollection.get(i);
            // Every row above the edited one must have a subject, since it is read without a null
            // check.
            Long subjectId = (Long) dynamicObject.getDynamicObject("eval_subject").getPkValue();
            if (Objects.equals(subjectId, parentSubjectId)) {
                BigDecimal evalAmt = dynamicObject.getBigDecimal("eval_evaluateamt");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "eval_evaluateamt", evalAmt.add(newValue).subtract(oldValue), i, currentRowIndex);
                parentSubjectId = dynamicObject.getLong("eval_parentsubjectid");
                if (EmptyUtil.isEmpty(parentSubjectId)) {
                    return;
                }
            }
        }
    }

    /**
     * Converts an amount from its own unit to unit ONE, multiplies it by the rate, then converts
     * it into the head amount unit; 200 in ONE at rate 0.5 gives 100 when the head unit is ONE.
     */
    private BigDecimal getRateChangedEvalAmount(BigDecimal sourceAmt, BigDecimal exchangeRate, String sourceAmtUnit) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String targetAmtUnit = dataEntity.getString("amtunit");
        BigDecimal realSourceAmt = AmountUtil.convert(AmountUnitEnum.get(sourceAmtUnit), AmountUnitEnum.ONE, sourceAmt);
        // 乘以汇率计算后的值
        BigDecimal rateChangedAmt = realSourceAmt.multiply(exchangeRate);
        return AmountUtil.convert(AmountUnitEnum.ONE, AmountUnitEnum.get(targetAmtUnit), rateChangedAmt);
    }

    /**
     * Returns the single controller for this plugin, creating it with this plugin as the view on
     * the first call.
     */
    private IEvaluateAmtController getOrCreate() {
        if (EmptyUtil.isEmpty(evaluateAmtController)) {
            evaluateAmtController = new EvaluateAmtControllerImpl(this);
        }
        return evaluateAmtController;
    }

    /**
     * Ids of the sub report organizations; repeated ids collapse into one.
     */
    private Set<Long> getAllSubReportOrgIds() {
        DynamicObjectCollection subReportOrg = (DynamicObjectCollection) this.getModel().getValue("subreportorg");
        return subReportOrg.stream()
                .map(dy -> dy.getDynamicObject("fbasedataid"))
                .map(DataEntityBase::getPkValue)
                .map(Long.class::cast)
                .collect(Collectors.toSet());
    }

    /**
     * Builds the record to save from the head and both grids. Each summary row keeps its approval
     * id, report data ids and evaluated amount, and its sub rows become detail infos, all marked
     * approved and not evaluation detail. A summary row that was never clicked has no sub rows
     * yet, so its detail list is empty.
     */
    private ApprovedAmountRecord getApprovedAmountRecord() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        ApprovedAmountRecord record = new ApprovedAmountRecord();
        record.setSystemId((Long) dataEntity.getDynamicObject("bodysys").getPkValue());
        record.setAmountUnit(AmountUnit.getByNumber(dataEntity.getString("amtunit")));
        record.setMember((Long) dataEntity.getDynamicObject("sumreportorg").getPkValue());
        record.setExRateTable((Long) dataEntity.getDynamicObject("ratetable").getPkValue());
        record.setExRateDate(dataEntity.getDate("ratedate"));
        record.setNumber(dataEntity.getString("billno"));
        record.setOrgReportPeriod((Long) dataEntity.getDynamicObject("reportperiod").getPkValue());
        record.setOrgReportType((Long) dataEntity.getDynamicObject("reporttype").getPkValue());
        record.setSummaryt((SumPlanSumType) ITypeEnum.getByNumber(dataEntity.getString("sumtype"), SumPlanSumType.class));
        record.setSumPlanRecordId(dataEntity.getLong("sumrecordid"));
        DynamicObjectCollection sumEntryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        List<ApprovedAmountAmtInfo> amountAmtInfoList = new ArrayList<>(sumEntryEntity.size());
        for (DynamicObject dy : sumEntryEntity) {
            ApprovedAmountAmtInfo amountAmtInfo = new ApprovedAmountAmtInfo();
            amountAmtInfo.setReportDataIdStr(dy.getString("entry_sumreportdataids"));
            amountAmtInfo.setReportDataId(dy.getLong("entry_sumapprovalid"));
            amountAmtInfo.setApprovedAmt(dy.getBigDecimal("entry_evaluateamt"));
            DynamicObjectCollection evalEntryEntity = dy.getDynamicObjectCollection("subentryentity");
            List<ApprovedAmountAmtDetailInfo> detailInfoList = new ArrayList<>(evalEntryEntity.size());
            for (DynamicObject detail : evalEntryEntity) {
                ApprovedAmountAmtDetailInfo detailInfo = new ApprovedAmountAmtDetailInfo();
                detailInfo.setEvalAdjustReason(detail.getString("eval_evaladjustreason"));
                // eval_filluser is read without a null check; addSubEntry always sets it.
                detailInfo.setFillUser((Long) detail.getDynamicObject("eval_filluser").getPkValue());
                detailInfo.setApprovedAmt(detail.getBigDecimal("eval_evaluateamt"));
                detailInfo.setOriginalApprovedAmt(detail.getBigDecimal("eval_originalapprovalamt"));
                detailInfo.setReportDataId(detail.getLong("eval_reportdataid"));
                detailInfo.setPlanReportNumber(detail.getString("eval_planreportnumber"));
                detailInfo.setReportId(detail.getLong("eval_planreportid"));
                detailInfo.setEvalDetail(false);
                detailInfo.setApproved(true);
                AmountUnit amountUnit = AmountUnit.getByNumber(detail.getString("eval_amtunit"));
                detailInfo.setAmountUnit(amountUnit);
                detailInfoList.add(detailInfo);
            }
            amountAmtInfo.setAmtDetailInfoList(detailInfoList);
            amountAmtInfoList.add(amountAmtInfo);
        }
        record.setAmountAmtInfoList(amountAmtInfoList);
        return record;
    }

    /**
     * Maps one sub row to the detail form's input. Organization, subject and currency must be set,
     * while an empty company, settlement type or optional dimension becomes 0.
     */
    private EvaluateAmtDetailParam.DetailInfo getDetailInfo(DynamicObject dynamicObject) {
        EvaluateAmtDetailParam.DetailInfo detailInfo = new EvaluateAmtDetailParam.DetailInfo();
        detailInfo.setMainReportDataId(dynamicObject.getLong("eval_reportdataid"));
        detailInfo.setOrgMemberId((Long) dynamicObject.getDynamicObject("eval_reportorg").getPkValue());
        detailInfo.setSubjectId((Long) dynamicObject.getDynamicObject("eval_subject").getPkValue());
        detailInfo.setCurrencyId((Long) dynamicObject.getDynamicObject("eval_currency").getPkValue());
        DynamicObject company = dynamicObject.getDynamicObject("eval_company");
        detailInfo.setCompanyId(EmptyUtil.isEmpty(company) ? Long.valueOf(0L) : (Long) company.getPkValue());
        DynamicObject settleType = dynamicObject.getDynamicObject("eval_settletype");
        detailInfo.setSettleTypeId(EmptyUtil.isEmpty(settleType) ? Long.valueOf(0L) : (Long) settleType.getPkValue());
        DynamicObject otherDimMember1 = dynamicObject.getDynamicObject("eval_otheroptionaldim");
        detailInfo.setExtMem1Id(EmptyUtil.isEmpty(otherDimMember1) ? Long.valueOf(0L) : (Long) otherDimMember1.getPkValue());
        DynamicObject otherDimMember2 = dynamicObject.getDynamicObject("eval_otheroptionaldim2");
        detailInfo.setExtMem2Id(EmptyUtil.isEmpty(otherDimMember2) ? Long.valueOf(0L) : (Long) otherDimMember2.getPkValue());
        DynamicObject otherDimMember3 = dynamicObject.getDynamicObject("eval_otheroptionaldim3");
        detailInfo.setExtMem3Id(EmptyUtil.isEmpty(otherDimMember3) ? Long.valueOf(0L) : (Long) otherDimMember3.getPkValue());
        detailInfo.setChildTemplateId(dynamicObject.getLong("eval_childtemplateid"));
        detailInfo.setReportAmt(dynamicObject.getBigDecimal("eval_reportamt"));
        detailInfo.setEvalAmt(dynamicObject.getBigDecimal("eval_evaluateamt"));
        detailInfo.setOriginalEvalAmt(dynamicObject.getBigDecimal("eval_originalapprovalamt"));
        detailInfo.setPlanReportId(dynamicObject.getLong("eval_planreportid"));
        detailInfo.setPlanReportNumber(dynamicObject.getString("eval_planreportnumber"));
        return detailInfo;
    }

    /**
     * Opens the detail form for all detail-input rows of the current summary row. An empty grid
     * does nothing, and a row with no detail-input sub rows gets a tip instead.
     */
    private void batchEvalDetail() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (EmptyUtil.isEmpty(entryEntity)){
            return;
        }
        DynamicObject dynamicObject = entryEntity.get(entryCurrentRowIndex);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("subentryentity");
        List<DynamicObject> detailInput = dynamicObjectCollection.stream().filter(dy -> Objects.equals(dy.getString("eval_fillway"),
                ReportInputType.DETAIL_INPUT.getNumber())).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(detailInput)) {
            this.getView().showTipNotification(ResManager.loadKDString("请完善明细填报项。",
                    "EvaluateAmtPlugin_2", "tmc-fpm-formplugin"));
            return;
        }
        this.openDetailForm(dynamicObject, detailInput);
    }

    /**
     * Opens the detail evaluation form modally, read-only when opened from link search. Summary
     * row and head values, plus one detail info per given sub row, are serialized to JSON under
     * the EvaluateAmtDetailParam class name. The batchevaldetail callback makes closedCallBack
     * reload the sub rows.
     */
    private void openDetailForm(DynamicObject sumEntry, List<DynamicObject> evalDyList) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("fpm_detailamtevaluate");
        formShowParameter.setStatus(isFromSearch() ? OperationStatus.VIEW : OperationStatus.EDIT);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setHasRight(true);
        EvaluateAmtDetailParam detailParam = new EvaluateAmtDetailParam();
        detailParam.setSumRecordId((Long) this.getModel().getValue("sumrecordid"));
        detailParam.setSumReportDataIdStr(sumEntry.getString("entry_sumreportdataids"));
        detailParam.setSumReportDataStoreId(sumEntry.getLong("entry_sumapprovalid"));
        detailParam.setSystemId((Long) ((DynamicObject) this.getModel().getValue("bodysys")).getPkValue());
        detailParam.setPeriodId((Long) sumEntry.getDynamicObject("entry_period").getPkValue());
        detailParam.setCurrencyId((Long) sumEntry.getDynamicObject("entry_currency").getPkValue());
        detailParam.setRateTableId((Long) ((DynamicObject) this.getModel().getValue("ratetable")).getPkValue());
        detailParam.setRateDate(dataEntity.getDate("ratedate"));
        detailParam.setSumAmtUnit(dataEntity.getString("amtunit"));
        detailParam.setEvalAmt(sumEntry.getBigDecimal("entry_evaluateamt"));
        detailParam.setDetailInfoList(evalDyList.stream().map(this::getDetailInfo).collect(Collectors.toList()));
        formShowParameter.setCustomParam(EvaluateAmtDetailParam.class.getName(), SerializationUtils.toJsonString(detailParam));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "batchevaldetail"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Reads the opening parameter stored as JSON under the EvaluateAmtParam class name; setHead
     * and loadData both rely on it.
     */
    private EvaluateAmtParam getEvaluateAmtParam() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String jsonStr = formShowParameter.getCustomParam(EvaluateAmtParam.class.getName());
        return SerializationUtils.fromJsonString(jsonStr, EvaluateAmtParam.class);
    }

    /**
     * Sets entry_needload again for the current summary row and fires its row click, so the
     * listener fetches its sub rows again.
     */
    private void reloadSubEntry() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        this.getModel().setValue("entry_needload", Boolean.TRUE, currentRowIndex);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.entryRowClick(currentRowIndex);
    }

    /**
     * Captions custom dimension columns with the dimension names from dimDyColl, finding each
     * column by the custom number plus an underscore plus the sequence. An empty sequence map does
     * nothing; when two dimensions share an id, the first name wins.
     */
    private void setCustomDimFieldName(Map<String, String> dimTypeFieldMap, DynamicObjectCollection dimDyColl, Map<Long, Integer> customDimSeqMap) {
        if (customDimSeqMap.isEmpty()) {
            return;
        }
        Map<Long, String> dimNameMap = dimDyColl.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"),
                (a, b) -> a));
        customDimSeqMap.forEach((dimId, seq) -> {
            String number = DimsionEnums.CUSTOM.getNumber() + "_" + seq;
            String field = dimTypeFieldMap.get(number);
            String name = dimNameMap.get(dimId);
            BasedataEdit basedataEdit = this.getControl(field);
            basedataEdit.setCaption(new LocaleString(name));
        });
    }

    /**
     * Fetches custom dimension sequences for the body system from the business service; used when
     * no result carries them.
     */
    private Map<Long, Integer> loadCustomDimSeqMap(Long systemId) {
        ICustomDimSeqService iCustomDimSeqService = (ICustomDimSeqService) FpmServiceFactory.getBizService(ICustomDimSeqService.class);
        return iCustomDimSeqService.loadCustomDimSeqMap(systemId);
    }
}

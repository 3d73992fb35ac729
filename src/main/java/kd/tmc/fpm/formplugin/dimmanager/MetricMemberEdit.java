/*
 * Drives the add/edit form for a metric member. When a new record is created, it takes the
 * proposed number and the body system from the parent list page's page cache. On binding, and
 * again whenever metrictype changes, it narrows the metric-use and data-type drop-downs and sets
 * whether the formula is required, all according to the chosen metric type. The formula field
 * opens a modal editor whose close callback writes the description and expression back into two
 * fields. Before save, it counts the system's non-preset metric members and cancels at 20 or more.
 */
package kd.tmc.fpm.formplugin.dimmanager;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fpm.common.enums.AppTypeEnum;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.enums.MetricMemberDataTypeEnum;
import kd.tmc.fpm.common.enums.MetricMemberTypeEnum;
import kd.tmc.fpm.common.enums.MetricMemberUseTypeEnum;

import org.apache.commons.collections.MapUtils;

/**
 * @Description : 度量、指标新增编辑页
 **/
public class MetricMemberEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers the formula field as clickable so click() receives it and can open the formula
        // editor.
        this.addClickListeners("computeformula");
    }

    @Override
    public void initialize() {
        super.initialize();
        // These three fields are required for every record in every status; only the formula's
        // required flag varies later, in handleFormulaMustInput.
        FieldEdit metricType = this.getControl("metrictype");
        metricType.setMustInput(true);
        FieldEdit metricUse = this.getControl("metricuse");
        metricUse.setMustInput(true);
        FieldEdit dataType = this.getControl("metricdatatype");
        dataType.setMustInput(true);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fills number, bodysystem and dimension from what the list page placed in its page cache
        // before opening this form.
        this.getAndSetSysId();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // For a new record the combos are narrowed, the data type defaults to MONEY and dimtype is
        // fixed to the metric dimension, the value the list page and the save check filter on.
        if (OperationStatus.ADDNEW == status) {
            this.handleMetricUseComboList();
            this.handleMetricDataType();
            this.handleFormulaMustInput();
            this.getModel().setValue("metricdatatype", MetricMemberDataTypeEnum.MONEY.getValue());
            this.getModel().setValue("dimtype", DimsionEnums.METRIC.getNumber());
        }
        if (OperationStatus.EDIT == status) {
            // In edit mode the panel flexpanelap1 is locked when the record is enabled or when it
            // is preset; only a disabled, non-preset record stays editable there.
            boolean enable = BaseEnableEnum.ENABLE.getValue().equals(this.getModel().getValue("enable"));
            if (enable) {
                this.getView().setEnable(Boolean.FALSE, "flexpanelap1");
            } else {
                Boolean isPreset = (Boolean) this.getModel().getValue("preset");
                if (isPreset) {
                    this.getView().setEnable(Boolean.FALSE, "flexpanelap1");
                }
            }
        }
        // The defaults above are written through the model, so the change flag is cleared to keep
        // an untouched form from counting as modified.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        final String key = e.getProperty().getName();
        final ChangeData[] changeSet = e.getChangeSet();
        final Object newValue = changeSet[0].getNewValue();
        final Object oldValue = changeSet[0].getOldValue();
        // Events whose value did not really change return early, so the combos are not rebuilt and
        // the formula fields are not blanked needlessly.
        final boolean valueEqual = Objects.equals(newValue, oldValue);
        if (valueEqual) {
            return;
        }
        switch (key) {
            // Changing the type re-runs the same three helpers used for a new record;
            // handleFormulaMustInput blanks any formula when the new type is not ANALYSE.
            case "metrictype":
                this.handleMetricUseComboList();
                this.handleMetricDataType();
                this.handleFormulaMustInput();
                break;
            default:
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control c = (Control) evt.getSource();
        final String key = c.getKey().toLowerCase();
        switch (key) {
            case "computeformula":
                // The editor receives the body system's primary key under model, plus the stored
                // expression from the hidden tag field and its readable description from
                // computeformula.
                DynamicObject systemObject = (DynamicObject) this.getModel().getValue("bodysystem");
                final Map<String, Object> params = new HashMap<>();
                params.put("model", systemObject.getPkValue());
                params.put("expression", getModel().getValue("computeformulavalue_tag"));
                params.put("expressiondesc", getModel().getValue("computeformula"));
                final FormShowParameter formShowParameter = new FormShowParameter();
                // The editor form depends on the application: the CFF app id selects
                // cff_valueformulaconfig, and any other app selects fpm_valueformulaconfig.
                formShowParameter.setFormId(this.isCff() ? "cff_valueformulaconfig" : "fpm_valueformulaconfig");
                // The action id computeformula routes the editor's result back through
                // closedCallBack to handleValueFormulaCallback.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "computeformula"));
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCaption(ResManager.loadKDString("计算公式编辑", "MetricMemberEdit_00", "tmc-fpm-formplugin"));
                formShowParameter.setCustomParams(params);
                this.getView().showForm(formShowParameter);
                break;
            default:
        }
    }

    /**
     * True when the form was opened under the CFF application; the list page applies the same test
     * to filter rows.
     */
    private boolean isCff() {
        return AppTypeEnum.CFF.getCode().equals(this.getView().getFormShowParameter().getAppId());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "computeformula":
                this.handleValueFormulaCallback(closedCallBackEvent);
                break;
            default:
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        this.getModel().setDataChanged(getModel().getDataChanged());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only save is checked. The count covers the other members of the selected body system
        // with the metric dimtype and preset false, and the save is cancelled once 20 exist. For
        // example, with 19 existing the save goes through and makes 20; the next new member sees
        // 20 and is refused, while one of the 20 can still be saved again.
        if ("save".equals(operateKey)) {
            DynamicObject sys = (DynamicObject) this.getModel().getValue("bodysystem");
            QFilter filter = new QFilter("bodysystem", "=", sys.getPkValue());
            filter.and(new QFilter("preset", "=", Boolean.FALSE));
            filter.and(new QFilter("dimtype", "=", DimsionEnums.METRIC.getNumber()));
            filter.and(new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue()));
            int count = TmcDataServiceHelper.count("fpm_member", new QFilter[]{filter});
            if(count >= 20) {
                this.getView().showErrorNotification(ResManager.loadKDString("新增度量及指标记录失败。当前体系下非预置指标数量不可超过20个，请确认。", "MetricMemberEdit_01", "tmc-fpm-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * Reads two keys from the parent's page cache: MetricNumber, the next code, and bodysystem.id.
     * A bracketed list such as [101, 102] is reduced to 101. It then loads that system's metric
     * dimension and stores its id in dimension. It returns true only when the parent has no cached
     * system id; with no parent view it sets nothing and returns false.
     */
    private boolean getAndSetSysId(){
        IFormView parentView = this.getView().getParentView();
        if (null != parentView){
            String metricNumber = parentView.getPageCache().get("MetricNumber");
            this.getModel().setValue("number",metricNumber);
            String modelId = parentView.getPageCache().get("bodysystem.id");
            if (modelId == null) {
                return true;
            }
            if (modelId.contains("[")) {
                String[] modelIdArr = modelId.replace("[", "").replace("]", "").split(",");
                modelId = modelIdArr[0].trim();
            }
            this.getModel().setValue("bodysystem",modelId);
            DynamicObject[] metricDim = BusinessDataServiceHelper.load("fpm_dimension", "id", new QFilter[]{
                    new QFilter("bodysystem", "=", Long.valueOf(modelId)),
                    new QFilter(
                            "basedata", "=", DimsionEnums.METRIC.getNumber())
            });
            this.getModel().setValue("dimension", metricDim[0].getPkValue());
        }
        return false;
    }
    /**
     * Rebuilds the metric-use options. Under CFF only FORECAST is offered. Otherwise the options
     * are SELECT and ANALYSE, narrowed to ANALYSE for a BASE type and to SELECT for an ANALYSE
     * type, and left as both when no type is resolved.
     */
    private void handleMetricUseComboList() {
        ComboEdit metricUse = this.getControl("metricuse");
        List<ComboItem> comboItems = new ArrayList<>();
        // CFF 应用下只有预测可选；否则“选取值”、“分析值”可选
        if (AppTypeEnum.CFF.getCode().equals(getView().getFormShowParameter().getAppId())) {
            comboItems.add(MetricMemberUseTypeEnum.convertCombo(MetricMemberUseTypeEnum.FORECAST));
            metricUse.setComboItems(comboItems);
            return;
        }

        comboItems.add(MetricMemberUseTypeEnum.convertCombo(MetricMemberUseTypeEnum.SELECT));
        comboItems.add(MetricMemberUseTypeEnum.convertCombo(MetricMemberUseTypeEnum.ANALYSE));
        metricUse.setComboItems(comboItems);
        MetricMemberTypeEnum memberType = this.getMetricMemberTypeEnum();
        if (null == memberType) {
            return;
        }
        // 是否基础值
        if (MetricMemberTypeEnum.BASE == memberType) {
            // The same list is cleared and refilled, then set again to replace the two-item list
            // assigned above.
            comboItems.clear();
            comboItems.add(MetricMemberUseTypeEnum.convertCombo(MetricMemberUseTypeEnum.ANALYSE));
            metricUse.setComboItems(comboItems);
            // 是否分析值
        } else if (MetricMemberTypeEnum.ANALYSE == memberType) {
            comboItems.clear();
            comboItems.add(MetricMemberUseTypeEnum.convertCombo(MetricMemberUseTypeEnum.SELECT));
            metricUse.setComboItems(comboItems);
        }
    }
    private MetricMemberTypeEnum getMetricMemberTypeEnum() {
        // String.valueOf turns an unset field into the text null before the lookup; callers treat
        // a null enum as no type chosen and leave their combos unchanged.
        return MetricMemberTypeEnum.getEnumByCode(String.valueOf(this.getModel().getValue("metrictype")));
    }
    /**
     * A BASE type allows only MONEY, and an ANALYSE type allows the full data-type list. Both
     * reset the value to MONEY, so switching type discards an earlier data-type choice; any other
     * type leaves the combo untouched.
     */
    private void handleMetricDataType() {
        ComboEdit metricDataType = this.getControl("metricdatatype");
        MetricMemberTypeEnum memberType = this.getMetricMemberTypeEnum();
        if (null == memberType) {
            return;
        }
        // 是否基础值
        if (MetricMemberTypeEnum.BASE == memberType) {
            List<ComboItem> comboItems = new ArrayList<>();
            comboItems.add(MetricMemberDataTypeEnum.convertCombo(MetricMemberDataTypeEnum.MONEY));
            metricDataType.setComboItems(comboItems);
            // The view is refreshed once after the items are replaced and again after the value is
            // set.
            this.getView().updateView("metricdatatype");
            this.getModel().setValue("metricdatatype", MetricMemberDataTypeEnum.MONEY.getValue());
            this.getView().updateView("metricdatatype");

            // 是否分析值
        } else if (MetricMemberTypeEnum.ANALYSE == memberType) {
            List<ComboItem> comboItems = new ArrayList<>(MetricMemberDataTypeEnum.convertComboList());
            metricDataType.setComboItems(comboItems);
            this.getView().updateView("metricdatatype");
            this.getModel().setValue("metricdatatype", MetricMemberDataTypeEnum.MONEY.getValue());
            this.getView().updateView("metricdatatype");
        }
    }
    /**
     * The editor returns expressiondesc and expression in a map; a null or empty map leaves both
     * fields unchanged.
     */
    private void handleValueFormulaCallback(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        // The description goes to the visible computeformula field and the expression to
        // computeformulavalue_tag, the same pair click() sends to the editor.
        this.getModel().setValue("computeformula", returnData.get("expressiondesc"));
        this.getModel().setValue("computeformulavalue_tag", returnData.get("expression"));
    }
    /**
     * Only ANALYSE metrics require a formula; for any other type both formula fields are blanked
     * so the record does not keep a formula for a type that does not use one.
     */
    private void handleFormulaMustInput() {
        FieldEdit fieldEdit = this.getControl("computeformula");
        if (this.getMetricMemberTypeEnum() == MetricMemberTypeEnum.ANALYSE) {
            fieldEdit.setMustInput(true);
        } else {
            getModel().setValue("computeformula", "");
            getModel().setValue("computeformulavalue_tag", "");
            fieldEdit.setMustInput(false);
        }
    }

}

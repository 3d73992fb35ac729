/*
 * Fills a detail form with the records of one collect log and links each record to its source
 * bill. The opener passes two custom parameters: "logid", the log record to read, and
 * "sourcebill", the form id of the source bills. After binding, the log's opdetail_tag is read
 * through LogORM, gunzipped, Base64-deserialized into GatherRecord objects and written as entry
 * rows in one batch. Clicking a row's sourcebillnumber opens the bill with that row's sourcebillid
 * in a new main tab.
 */
package kd.tmc.fpm.formplugin.inoutpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.fpm.business.service.ie.gather.model.GatherRecord;

/**
 * 采集数据记录日志编辑界面
 */
public class CollectLogDetailEdit extends AbstractTmcBillEdit implements HyperLinkClickListener {
	
	private static final Log logger = LogFactory.getLog(CollectLogDetailEdit.class);
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
	}
	
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		String fieldName = event.getFieldName();
		// Other hyperlink fields in the grid are ignored.
		if("sourcebillnumber".equals(fieldName)) {
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			int rowIndex = event.getRowIndex();
			Long sourceBillId = (Long)this.getModel().getValue("sourcebillid", rowIndex);
			BillShowParameter billShowParameter = new BillShowParameter();
			billShowParameter.setPkId(sourceBillId);
			// The form id is not stored on the row; it comes from the "sourcebill" parameter set
			// by the opener.
			String sourcebill = (String)customParams.get("sourcebill");
			billShowParameter.setFormId(sourcebill);
			billShowParameter.setStatus(OperationStatus.VIEW);
			billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(billShowParameter);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Without a log id the grid stays empty.
		if(!customParams.containsKey("logid")) {
			return;
		}
		// 获取明细数据
		DynamicObjectCollection collectLogs = LogORM.create().query("fpm_log_collectlog", "opdetail_tag", new QFilter[]{
				new QFilter("id", "=", customParams.get("logid"))
		}, -1, -1);
		if(EmptyUtil.isEmpty(collectLogs)) {
			return;
		}
		// Only the first returned log record is used.
		DynamicObject collectLog = collectLogs.get(0);
		// 解压并反序列化
		String opDetails = collectLog.getString("opdetail_tag");
		if(EmptyUtil.isEmpty(opDetails)) {
			return;
		}
		List<GatherRecord> recordLists = new ArrayList<>(16);
		// On a decompression or deserialization failure the error is logged and recordLists stays
		// the empty list, so the form opens with no rows instead of failing.
		try {
			String unOpDetails = GzipUtils.uncompress(opDetails, "UTF-8");
			recordLists = (List<GatherRecord>)SerializationUtils.deSerializeFromBase64(unOpDetails);
		}catch (Exception ex) {
			logger.error(ex);
		}
		// 填充明细
		AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
		// 创建table valuesetter
		TableValueSetter vs = new TableValueSetter();
		vs.addField("sourcebillnumber");
		vs.addField("sourcebillid");
		vs.addField("sourcebilleid");
		vs.addField("execdetail");
		// execdetail and execdetail_tag both receive the record's exec detail text.
		vs.addField("execdetail_tag");
		vs.addField("executeresult");
		// 填充
		for(GatherRecord record : recordLists) {
			vs.addRow(new Object[]{
					record.getSourceNumber(),
					record.getSourceBillId(),
					record.getSourceEntryId(),
					record.getExecDetail(),
					record.getExecDetail(),
					record.getExecuteResult()
			});
		}
		// All rows are created in one batch between beginInit and endInit, and the grid view is
		// then refreshed because the model changed after binding.
		dataModel.beginInit();
		dataModel.batchCreateNewEntryRow("entryentity", vs);
		dataModel.endInit();
		// 刷新
		this.getView().updateView("entryentity");
	}
	
}

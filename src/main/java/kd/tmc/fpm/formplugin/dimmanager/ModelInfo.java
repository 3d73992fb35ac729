/*
 * Loads one body system record from fpm_bodysysmanage by id at construction and keeps its number,
 * name and application type value as a serializable value object. A missing record makes
 * construction fail with a business exception, so every instance comes from a record found at that
 * moment. The setters let callers overwrite any field afterwards.
 */
package kd.tmc.fpm.formplugin.dimmanager;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ModelInfo implements Serializable {

	private static final long serialVersionUID = -6792332717158697258L;

	private String id;
	private String number;
	private String name;
	private String cubeNumber;
	private String reporttype;
	private Integer appTypeValue;

	/**
	 * The id must be numeric text because queryModel parses it with Long.valueOf. cubeNumber is
	 * filled from the same number column as number, and reporttype is not loaded, so it stays null
	 * until set.
	 */
	public ModelInfo(String id) {
		this.id = id;
		DynamicObject object = this.queryModel();
		if (object == null) {
			throw new KDBizException(ResManager.loadKDString("该体系已被删除，请重新进入页面。", "ModelInfo_0", "tmc-fpm-formplugin"));
		}
		this.number = object.getString("number");
		this.name = object.getString("name");
		this.cubeNumber = object.getString("number");
		this.appTypeValue = object.getInt("apptypevalue");
	}

	public Integer getAppTypeValue() {
		return appTypeValue;
	}

	public void setAppTypeValue(Integer appTypeValue) {
		this.appTypeValue = appTypeValue;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCubeNumber() {
		return cubeNumber;
	}

	public void setCubeNumber(String cubeNumber) {
		this.cubeNumber = cubeNumber;
	}

	public String getReporttype() {
		return reporttype;
	}

	public void setReporttype(String reporttype) {
		this.reporttype = reporttype;
	}

	private DynamicObject queryModel() {
		String field = "id,number,name,apptypevalue";
		QFilter qFilter = new QFilter("id", "=", Long.valueOf(id));
		return QueryServiceHelper.queryOne("fpm_bodysysmanage", field, new QFilter[] { qFilter });
	}

}

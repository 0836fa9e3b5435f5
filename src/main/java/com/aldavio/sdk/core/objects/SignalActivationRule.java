/*
 * ORMLite entity stored in the activationRules table. The config fills it through setters, and
 * SignalInternal loads every row back as its list of rules. Only the content id, content type,
 * fields and creation date have getters.
 */
package com.aldavio.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A rule of the config: the content a beacon code activates between two dates. */
@DatabaseTable(tableName = "activationRules")
public class SignalActivationRule {
	/**
	 * The database assigns this key on insert, so it has no setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long startDate;
	@DatabaseField
	private long endDate;
	@DatabaseField
	private long beaconCode;
	@DatabaseField
	private long contentId;
	@DatabaseField
	private String contentType;
	@DatabaseField
	private long programId;
	@DatabaseField
	private long programParentId;
	@DatabaseField
	private int sequenceNumber;
	@DatabaseField
	private String fieldsString;
	@DatabaseField
	private long createdDate;

	/**
	 * ORMLite builds rows through this no-argument constructor and sets the fields itself.
	 */
	public SignalActivationRule() {
	}

	public void setStartDate(long startDate) { this.startDate = startDate; }
	public void setEndDate(long endDate) { this.endDate = endDate; }
	public void setBeaconCode(long beaconCode) { this.beaconCode = beaconCode; }
	public void setContentId(long contentId) { this.contentId = contentId; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public void setProgramId(long programId) { this.programId = programId; }
	public void setProgramParentId(long programParentId) { this.programParentId = programParentId; }
	public void setSequenceNumber(int sequenceNumber) { this.sequenceNumber = sequenceNumber; }
	public void setFieldsString(String fieldsString) { this.fieldsString = fieldsString; }
	public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }

	public long getContentId() { return contentId; }
	public String getContentType() { return contentType; }
	public String getFieldsString() { return fieldsString; }
	public long getCreatedDate() { return createdDate; }
}

/*
 * A plain mutable bean: every field is private with a public setter, and most also have a getter.
 * Nothing is validated or derived, so values come back exactly as they were set. Near-end data
 * sits in lat1, long1, site_id, site_name and siteAddress, and far-end data in the fields ending
 * in 2 or fe. Until a setter runs, a field keeps its Java default: 0, 0.0 or null.
 */
package com.dranerel.ericssongeotagging.adapter;

/**
 * One assignment (site visit) as the server sends it and as TransactionDB stores it. Filled from the
 * assignment list, from GCM "new" messages and from the local database; read by the list adapter,
 * the check-in screen and the forms.
 */
public class Assignment {
	/**
	 * Assignment id from the server; with activity_id it identifies the row in the local database.
	 */
	private long assignment_id;
	/**
	 * A long like assignment_id, so ids beyond the int range still fit.
	 */
	private long activity_id;
	private String title;
	/**
	 * Near-end site latitude.
	 */
	private double lat1;
	/**
	 * Near-end site longitude.
	 */
	private double long1;
	/**
	 * Far-end site latitude (TRM forms); check-in uses it when the far end is chosen.
	 */
	private double lat2;
	/**
	 * Far-end site longitude.
	 */
	private double long2;
	private String site_id;
	private String site_name;
	/**
	 * Numeric region key, with region_name as its display text; unlike the ids above it is an int.
	 */
	private int region_id;
	private String region_name;
	/**
	 * Process (technology) id: 0 GSM, 1 WCDMA, 2 LTE for RBS forms.
	 */
	private long idProcess;
	private String process;
	private String subprocess;
	private String options;
	/**
	 * 1, 2, 3 pending, 4 submitted, 5 verified, 6 partial submitted, 8 rejected.
	 */
	private int status;
	/**
	 * Check-in column as stored by TransactionDB.
	 */
	private int checkIn;
	private String siteAddress;
	private String poNumber;
	/**
	 * -1 until chosen, then 0 new, 1 upgrade, 2 mini upgrade.
	 */
	private int itcType;
	/**
	 * Far-end counterparts of site_id, site_name and siteAddress; they go with lat2 and long2.
	 */
	private String site_id_fe;
	private String site_name_fe;
	private String siteAddressFE;
	/**
	 * 0 for RBS forms, anything else for TRM forms.
	 */
	private int form_type;
	/**
	 * Free text. It stays null unless setRemark is called.
	 */
	private String remark;
	
	public long getAssignment_id() {
		return assignment_id;
	}
	
	public void setAssignment_id(long assignment_id) {
		this.assignment_id = assignment_id;
	}
	
	public long getActivity_id() {
		return activity_id;
	}
	
	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public double getLat1() {
		return lat1;
	}
	
	/**
	 * An unset coordinate stays 0.0, which is a real position, so a value alone cannot tell unset
	 * apart from zero.
	 */
	public void setLat1(double lat1) {
		this.lat1 = lat1;
	}
	
	public double getLong1() {
		return long1;
	}
	
	public void setLong1(double long1) {
		this.long1 = long1;
	}
	
	public double getLat2() {
		return lat2;
	}
	
	/**
	 * For an RBS assignment nothing may set this, and it then reads 0.0 when the far end is
	 * chosen.
	 */
	public void setLat2(double lat2) {
		this.lat2 = lat2;
	}
	
	public double getLong2() {
		return long2;
	}
	
	public void setLong2(double long2) {
		this.long2 = long2;
	}
	
	public String getSite_id() {
		return site_id;
	}
	
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	
	public String getSite_name() {
		return site_name;
	}
	
	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}
	
	public int getRegion_id() {
		return region_id;
	}
	
	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}
	
	public String getRegion_name() {
		return region_name;
	}
	
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	
	public long getIdProcess() {
		return idProcess;
	}
	
	/**
	 * Stored as a long even though the codes 0 to 2 fit an int; values above 2 are kept unchanged.
	 */
	public void setIdProcess(long idProcess) {
		this.idProcess = idProcess;
	}
	
	public String getProcess() {
		return process;
	}
	
	public void setProcess(String process) {
		this.process = process;
	}
	
	public String getSubprocess() {
		return subprocess;
	}
	
	public void setSubprocess(String subprocess) {
		this.subprocess = subprocess;
	}
	
	public String getOptions() {
		return options;
	}
	
	public void setOptions(String options) {
		this.options = options;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Any int is stored as given, including the default 0 of a fresh object, which is not among
	 * the listed codes.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setCheckIn(int checkIn) {
		this.checkIn = checkIn;
	}
	
	public String getSiteAddress() {
		return siteAddress;
	}
	
	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}
	
	public String getPoNumber() {
		return poNumber;
	}
	
	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}
	
	/**
	 * A fresh object holds 0 here, which the field's scheme reads as new. A caller must set -1
	 * explicitly to mean not chosen.
	 */
	public void setItcType(int itcType) {
		this.itcType = itcType;
	}
	
	public String getSite_id_fe() {
		return site_id_fe;
	}
	
	public void setSite_id_fe(String site_id_fe) {
		this.site_id_fe = site_id_fe;
	}
	
	public String getSite_name_fe() {
		return site_name_fe;
	}
	
	public void setSite_name_fe(String site_name_fe) {
		this.site_name_fe = site_name_fe;
	}
	
	public String getSiteAddressFE() {
		return siteAddressFE;
	}
	
	public void setSiteAddressFE(String siteAddressFE) {
		this.siteAddressFE = siteAddressFE;
	}
	
	public int getForm_type() {
		return form_type;
	}
	
	/**
	 * A fresh object holds 0 here, so it counts as an RBS assignment until this is set.
	 */
	public void setForm_type(int form_type) {
		this.form_type = form_type;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
}

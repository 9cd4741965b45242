/*
 * Carries one pattern or detection record as a plain bean, where each field is reached only
 * through its own setter and getter, with no checks or derived values. The class implements
 * Serializable, and every field is a primitive, a String or a byte array, so the whole record goes
 * through default Java serialization. Unset ints read as 0, the flag reads as false, and
 * references read as null.
 */
package kr.co.norsanex;

import java.io.Serializable;

public class PattenVo implements Serializable{


	private String patten;
	private int id;
	private String name;
	/**
	 * desc and description are independent: desc holds raw bytes and description holds text, and
	 * neither setter fills the other.
	 */
	private byte[] desc;
	private String description;
	private boolean ck;
	private String filePath;
	private String checkDate;
	private int locationSection;
	private int virus_section;
	private String packageName;
	
	
	public void setVirusSection(int virus_section){
		this.virus_section = virus_section;
	}
	
	public int getVirusSection(){
		return virus_section;
	}
 
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}

	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setPatten(String patten) {
		this.patten = patten;
	}
	
	public String getPatten() {
		return this.patten;
	}
	
	
	/**
	 * This stores the caller's array itself, not a copy, so later writes to that array, or to the
	 * one getDesc returns, change this record.
	 */
	public void setDesc(byte[] string) {
		this.desc = string;
	}
	
	public byte[] getDesc() {
		return this.desc;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setCk(boolean ck) {
		this.ck = ck;
	}
	
	public boolean getCk() {
		return this.ck;
	}
	
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
	
	public String getCheckDate() {
		return this.checkDate;
	}
	
	public void setLocationSection(int locationSection) {
		this.locationSection = locationSection;
	}
	
	public int getLocationSection() {
		return this.locationSection;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return this.packageName;
	}
	
	
}

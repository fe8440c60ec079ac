/*
 * Holds one daily-report entry as four strings, reachable both as public fields and through
 * getters and setters; Serializable lets it be put into an intent or bundle.
 */
package com.oblania.activity.bean;

import java.io.Serializable;

/**
 * 日报表的实体类
 */
public class Reportforms implements Serializable {

	public String date; // 时间
	public String repcontent; // 内容
	public String currentdate; // 结束时间
	public String corpname; // 公司名称、个人姓名

	public Reportforms(String date, String repcontent, String currentdate, String corpname) {
		this.date = date;
		this.repcontent = repcontent;
		this.currentdate = currentdate;
		this.corpname = corpname;
	}

	
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public Reportforms() {
	}



	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRepcontent() {
		return repcontent;
	}

	public void setRepcontent(String repcontent) {
		this.repcontent = repcontent;
	}

	public String getCurrentdate() {
		return currentdate;
	}

	public void setCurrentdate(String currentdate) {
		this.currentdate = currentdate;
	}

	public String getCorpname() {
		return corpname;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}

}

/*
 * Holds one staff record's registration date, name, state, code and id as strings. Only the state
 * can change after construction.
 */
package com.oblania.activity.bean;

/**
 * 人员管理中的一个员工
 */
public class PersonManager {
	private String regdate;
	private String username;
	private String userstate;
	private String usercode;
	private String userid;

	public PersonManager(String regdate, String username, String userstate,
			String usercode, String userid) {
		this.regdate = regdate;
		this.username = username;
		this.userstate = userstate;
		this.usercode = usercode;
		this.userid = userid;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getUsername() {
		return username;
	}

	public String getUserstate() {
		return userstate;
	}

	/**
	 * The only setter, so a list entry can show a changed state without the object being rebuilt.
	 */
	public void setUserstate(String userstate) {
		this.userstate = userstate;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUserid() {
		return userid;
	}
}

/*
 * Carries one service organization's details as strings plus a checked flag. Besides the empty
 * constructor, four constructors fill growing subsets of the fields. Serializable lets it be put
 * into an intent or bundle.
 */
package com.oblania.activity.bean;

import java.io.Serializable;

public class ServiceOrg implements Serializable {
	private String orgaddr;
	private String orgname;
	private String phone;
	/**
	 * Kept as a string, so a caller that sorts or compares by distance must parse it first.
	 */
	private String distance;
	private String pk_svorg;
	private String pk_acccorp;
	/**
	 * A boxed Boolean, so it is null when a constructor without it was used; unboxing it to
	 * boolean then throws NullPointerException.
	 */
	private Boolean ischecked;
	private String memo;
	private String orgshortname;

	public ServiceOrg() {
	}
	
	public ServiceOrg(String orgaddr, String orgname, String phone,
			String distance, String pk_svorg, String pk_acccorp,Boolean ischecked) {
		super();
		this.orgaddr = orgaddr;
		this.orgname = orgname;
		this.phone = phone;
		this.distance = distance;
		this.pk_svorg = pk_svorg;
		this.pk_acccorp = pk_acccorp;
		this.ischecked = ischecked;
	}
	/**
	 * Leaves ischecked, memo and orgshortname null.
	 */
	public ServiceOrg(String orgaddr, String orgname, String phone,
			String distance, String pk_svorg, String pk_acccorp) {
		super();
		this.orgaddr = orgaddr;
		this.orgname = orgname;
		this.phone = phone;
		this.distance = distance;
		this.pk_svorg = pk_svorg;
		this.pk_acccorp = pk_acccorp;
	}
	/**
	 * memo comes first here, ahead of orgaddr, unlike the other constructors, so argument order
	 * needs care at call sites; orgshortname stays null.
	 */
	public ServiceOrg(String memo, String orgaddr, String orgname, String phone,
			String distance, String pk_svorg, String pk_acccorp,Boolean ischecked) {
		super();
		this.orgaddr = orgaddr;
		this.orgname = orgname;
		this.phone = phone;
		this.distance = distance;
		this.pk_svorg = pk_svorg;
		this.pk_acccorp = pk_acccorp;
		this.ischecked = ischecked;
		this.memo=memo;
	}

	/**
	 * Same order as the eight-argument constructor with orgshortname added last; it is the only
	 * constructor that sets every field.
	 */
	public ServiceOrg(String memo, String orgaddr, String orgname, String phone,
			String distance, String pk_svorg, String pk_acccorp,Boolean ischecked,String orgshortname) {
		super();
		this.orgaddr = orgaddr;
		this.orgname = orgname;
		this.phone = phone;
		this.distance = distance;
		this.pk_svorg = pk_svorg;
		this.pk_acccorp = pk_acccorp;
		this.ischecked = ischecked;
		this.memo=memo;
		this.orgshortname=orgshortname;
	}
    
	public String getOrgshortname() {
		return orgshortname;
	}

	public void setOrgshortname(String orgshortname) {
		this.orgshortname = orgshortname;
	}
    
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getOrgaddr() {
		return orgaddr;
	}
	
	public void setOrgaddr(String orgaddr) {
		this.orgaddr = orgaddr;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPk_svorg() {
		return pk_svorg;
	}
	public void setPk_svorg(String pk_svorg) {
		this.pk_svorg = pk_svorg;
	}
	public String getPk_acccorp() {
		return pk_acccorp;
	}
	public void setPk_acccorp(String pk_acccorp) {
		this.pk_acccorp = pk_acccorp;
	}
	public Boolean getIschecked() {
		return ischecked;
	}

	public void setIschecked(Boolean ischecked) {
		this.ischecked = ischecked;
	}



}

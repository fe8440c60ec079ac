/*
 * One system notice, an id and its text, readable only through getters.
 */
package com.oblania.javabean;

import java.io.Serializable;

/**
 * 一条系统公告
 */
public class InfoSys implements Serializable {
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}

/*
 * Wraps the list of notices from a notice query, held under the name resmsg.
 */
package com.oblania.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 系统公告查询结果（userServlet operate 8）
 */
public class InfoSysList implements Serializable {
	private List<InfoSys> resmsg;

	public List<InfoSys> getResmsg() {
		return resmsg;
	}
}

// Stand-in for the com.taurus framework, which no registry serves: the base of the actions'
// classes; ActionFilter hands each new instance its request.
package com.taurus.web;

import com.taurus.core.entity.ITObject;

import java.io.IOException;

import jakarta.servlet.http.HttpServletResponse;

public class Controller {

	String session;

	ITObject params;

	HttpServletResponse response;

	public String getSession() {
		return session;
	}

	public ITObject getParams() {
		return params;
	}

	/** Answers {"code":code,"data":{...}}, with no data when it is null. */
	public void sendResponse(int code, ITObject data) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("{\"code\":" + code + (data == null ? "" : ",\"data\":" + data.toJson()) + "}");
	}
}

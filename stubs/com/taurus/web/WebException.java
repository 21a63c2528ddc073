// Stand-in for the com.taurus framework, which no registry serves: ends an action with an
// answer code.
package com.taurus.web;

public class WebException extends Exception {

	private final int code;

	public WebException(int code) {
		super("code " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

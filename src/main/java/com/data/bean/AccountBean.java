/*
 * Holds the account id AccountCache parses from a session hash.
 */
package com.data.bean;

public class AccountBean {

	public int id;
}

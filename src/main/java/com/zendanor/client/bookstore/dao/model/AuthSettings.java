/*
 * Holds the values from the store's sign-in or registration answer as eight strings. The user id
 * and the two insights ids can be set and read back. The account status, login level, institution
 * fields and login timestamp have only setters in this class.
 */
package com.zendanor.client.bookstore.dao.model;

/**
 * The store's answer to a sign-in or registration: the user id and what the account is.
 */
public class AuthSettings {

	private String uId;
	private String accountStatus;
	private String loginLevel;
	private String institutionID;
	private String institutionName;
	private String loginTimeStamp;
	private String insightsSiteId;
	private String insightsTenantId;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public void setLoginLevel(String loginLevel) {
		this.loginLevel = loginLevel;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setLoginTimeStamp(String loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	public String getInsightsSiteId() {
		return insightsSiteId;
	}

	public void setInsightsSiteId(String insightsSiteId) {
		this.insightsSiteId = insightsSiteId;
	}

	public String getInsightsTenantId() {
		return insightsTenantId;
	}

	public void setInsightsTenantId(String insightsTenantId) {
		this.insightsTenantId = insightsTenantId;
	}
}

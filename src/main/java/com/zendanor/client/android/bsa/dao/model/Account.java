package com.zendanor.client.android.bsa.dao.model;

/**
 * A signed-in account (columns in Accounts). Storage filters shelf rows by its id, which the
 * bookshelf table keeps in account_Id.
 */
public class Account {

	private String accountId;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}

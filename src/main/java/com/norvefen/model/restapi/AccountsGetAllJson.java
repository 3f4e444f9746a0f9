package com.norvefen.model.restapi;

/**
 * The user's linked accounts, as a bare array of Item. Request, Item and the local cache are the
 * ones of IssuerAccountsGetJson.
 */
public class AccountsGetAllJson extends IssuerAccountsGetJson {
	public static final transient String API = "/user/issuer_account/getall";
}

/*
 * Holds process-wide settings behind a single lazily created instance: the API and account tokens
 * kept in a TokenStore, the API base URL and a logging flag. getInstance builds the instance on
 * its first call and returns the same one afterwards, and the tokens pass straight through to the
 * store.
 */
package com.ralnenor.models;

import com.config.store.TokenStore;

import lib.core.log.Logger;

public class CardFlight {
	private static final String version = "2.17";
	private static CardFlight instance = null;
	public static boolean verbose = true;
	public boolean loggingEnabled = true;
	private TokenStore tokenStore;
	private String apiUrl;

	private CardFlight() {
		this.tokenStore = new TokenStore();
	}

	public static CardFlight getInstance() {
		if (instance == null) {
			instance = new CardFlight();
		}
		return instance;
	}

	public String getApiToken() {
		return this.tokenStore.getApiToken();
	}

	public String getAccountToken() {
		return this.tokenStore.getAccountToken();
	}

	/**
	 * Null until setApiUrl is called.
	 */
	public String getApiUrl() {
		return this.apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setApiToken(String apiToken) {
		// Only a masked placeholder is logged, never the token value.
		Logger.log("setApiToken - API Key: ****");
		this.tokenStore.setApiToken(apiToken);
	}

	public void setAccountToken(String accountToken) {
		Logger.log("setAccountToken - Account Token: ****");
		this.tokenStore.setAccountToken(accountToken);
	}

	public void setApiTokenAndAccountToken(String apiToken, String accountToken) {
		this.setApiToken(apiToken);
		this.setAccountToken(accountToken);
	}

	public void setLogging(Boolean enabled) {
		this.loggingEnabled = enabled;
	}

	public static String getVersion() {
		return version;
	}
}

package com.config.store;

/**
 * Keeps the API token and the account token for CardFlight.
 */
public class TokenStore {
	/**
	 * Both tokens stay null until their setter is called.
	 */
	private String apiToken;
	private String accountToken;

	public String getApiToken() {
		return apiToken;
	}

	public String getAccountToken() {
		return accountToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public void setAccountToken(String accountToken) {
		this.accountToken = accountToken;
	}
}

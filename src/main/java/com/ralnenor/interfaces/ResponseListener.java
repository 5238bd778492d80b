/*
 * Callback given to ApiRequest.post, which calls it on the main thread.
 */
package com.ralnenor.interfaces;

import org.json.JSONObject;

public interface ResponseListener {
	void onSuccess(JSONObject object);

	void onFailure(String message, int code);
}

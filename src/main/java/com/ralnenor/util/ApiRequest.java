package com.ralnenor.util;

import android.os.Handler;
import android.os.Looper;

import com.ralnenor.interfaces.ResponseListener;
import com.ralnenor.models.CardFlight;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * POSTs to the payments API off the main thread with CardFlight's tokens as headers, and answers
 * the listener on the main thread: the JSON body of a 2xx answer, or the failure with its HTTP
 * status (0 where no answer came).
 */
public final class ApiRequest implements Runnable {
	private final String path;
	private final ResponseListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ApiRequest(String path, ResponseListener listener) {
		this.path = path;
		this.listener = listener;
	}

	public static void post(String path, ResponseListener listener) {
		// post returns before any answer arrives.
		new Thread(new ApiRequest(path, listener)).start();
	}

	@Override
	public final void run() {
		// The URL and tokens are read when the thread runs, not when post is called.
		CardFlight cardFlight = CardFlight.getInstance();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					cardFlight.getApiUrl() + path).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("X-Api-Token", cardFlight.getApiToken());
			connection.setRequestProperty("X-Account-Token", cardFlight.getAccountToken());
			int status = connection.getResponseCode();
			// Any 2xx status, 200 to 299.
			if (status / 100 == 2) {
				JSONObject body = new JSONObject(
						new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				mainHandler.post(() -> listener.onSuccess(body));
			} else {
				String message = connection.getResponseMessage();
				mainHandler.post(() -> listener.onFailure(message, status));
			}
			connection.disconnect();
		} catch (IOException | JSONException e) {
			mainHandler.post(() -> listener.onFailure(e.getMessage(), 0));
		}
	}
}

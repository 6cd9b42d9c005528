/*
 * Sends JSON requests as encoded form posts and passes the decoded text replies to a Handler.
 * doPost picks a fresh six-digit seed and encodes the JSON with RlibAiTaoJin.FastEncode under that
 * seed. It posts both values to URL + INTERFACES + the given path. The reply carries its own seed
 * as a prefix, which overwrites the shared seed field before FastDecode runs. Only successful,
 * well-formed replies reach the handler; failures are only logged.
 */
package com.garlelix.browser.httputil;

import android.os.Handler;
import android.os.Message;

import com.pelrafen.aitaojin.util.RlibAiTaoJin;
import com.garlelix.browser.util.MLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class Connection {
	public final static String URL = "http://api.example";
	public final static String INTERFACES = "/interfaces";

	/**
	 * Single shared instance: every caller goes through getInstance, so all requests share the
	 * seed field.
	 */
	private static Connection instance = new Connection();
	private long seed = 452377;

	public static Connection getInstance() {
		return instance;
	}

	public static final String C = "c", D = "d";

	/**
	 * 发送post请求
	 * @param paramJSONObject 参数 
	 * @param putUrl 请求的url
	 * @param handler
	 */
	public void doPost(JSONObject paramJSONObject, String putUrl,
			final Handler handler) {
		RequestParams params = new RequestParams();
		// nextInt(899999) gives 0 to 899998, so the seed is always between 100000 and 999998 and
		// always has the six digits the reply format expects.
		seed = new Random().nextInt(899999) + 100000;
		String tmpS = RlibAiTaoJin.FastEncode(paramJSONObject.toString(), seed);
		params.put(C, tmpS);
		params.put(D, String.valueOf(seed));
		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.post(URL.concat(INTERFACES).concat(putUrl), params,
				new TextHttpResponseHandler() {
					// android-async-http 1.4.4 holds this handler only weakly once the request ends, so a
					// reply queued for the main thread can be lost to GC: it is handled on the request's thread.
					{ setUseSynchronousMode(true); }

					// Failures are only logged and the handler receives nothing, so a caller
					// cannot tell a failure from a missing reply.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						MLog.d("http------------------onFailureEnd");
						MLog.d("statusCode------------" + statusCode);
						MLog.d("responseBody----------" + responseBody);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						MLog.d("http------------------onSuccessEnd");
						MLog.d("statusCode------------" + statusCode);
						MLog.d("responseBody----------" + responseBody);
						// A reply that does not start with its 6-digit seed is dropped, like a failed request.
						if (handler != null && responseBody != null && responseBody.matches("(?s)\\d{6}.*")) {
							// For a reply "123456abc", the seed becomes 123456 and "abc" is
							// decoded with it; the decoded string becomes the message object.
							seed = Long.parseLong(responseBody.subSequence(0, 6) .toString());
							String decode = RlibAiTaoJin.FastDecode(responseBody
									.substring(6, responseBody.length()), seed);
							MLog.d("responseBody----------" + decode);
							Message message = handler.obtainMessage();
							message.obj = decode;
							handler.sendMessage(message);
						}
					}

				});
		MLog.d("http------------------onStart");
		MLog.d("url-------------------"
				+ URL.concat(INTERFACES).concat(putUrl));
		MLog.d("param-----------------" + params);
	}

}

/*
 * All three request paths share one cache flow: look up the url together with a request key; if
 * there is no hit, send the request, note the send time, and store any non-empty response with its
 * send and receive times. The JSON post drives HttpURLConnection directly, while the form post and
 * get go through NYURLConnUtil.requestStr. The cache is reached through whatever context
 * SystemInfo holds at the moment of the call.
 */
package com.evtavik.http;

import com.evtavik.http.httpcahe.HttpCaheManager;
import com.evtavik.sys.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the app's requests and returns the response text. Unless noCache is set, a response that
 * the http cache holds for the url and request is returned without a request, and a fresh one is
 * stored (the cache keeps only the urls that HttpCaheConfig names).
 */
public class HttpClientComponent {

	/** JSON 请求体 */
	public String post(String url, String json, HashMap<String, String> headers, boolean noCache) throws Exception {
		// The cache key is the url plus the raw json body, so two bodies that differ only in field
		// order or spacing are cached separately.
		String cached = noCache ? null : cache().get(url, json);
		if (cached != null) {
			return cached;
		}
		// The time is taken before connecting, so the stored request time covers the whole round
		// trip.
		long reqTime = System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(NYURLConnUtil.connection_timeout);
			conn.setReadTimeout(NYURLConnUtil.read_timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			// The body is written before getInputStream, which completes the exchange. An error
			// status makes getInputStream throw, so nothing is stored in that case.
			out.write(json.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int num;
			while ((num = in.read(buffer)) != -1) {
				body.write(buffer, 0, num);
			}
			in.close();
			return store(url, json, reqTime, body.toString("UTF-8"));
		} finally {
			// This runs on success and on any exception, so a failed read still releases the
			// connection.
			conn.disconnect();
		}
	}

	/** 表单请求体 */
	public String post(String url, List<BasicNameValuePair> form, HashMap<String, String> headers, boolean noCache) {
		HashMap<String, String> params = null;
		if (form != null) {
			params = new HashMap<String, String>();
			for (BasicNameValuePair pair : form) {
				params.put(pair.getName(), pair.getValue());
			}
		}
		// The form key is the HashMap's toString, for example {a=1, b=2}, and its entry order
		// follows hashing, not the form's order. A null form gives an empty key, the same key that
		// get uses.
		String request = params == null ? "" : params.toString();
		String cached = noCache ? null : cache().get(url, request);
		if (cached != null) {
			return cached;
		}
		long reqTime = System.currentTimeMillis();
		return store(url, request, reqTime, NYURLConnUtil.requestStr(url, params, headers));
	}

	public String get(String url, HashMap<String, String> headers, boolean noCache) {
		String cached = noCache ? null : cache().get(url, "");
		if (cached != null) {
			return cached;
		}
		long reqTime = System.currentTimeMillis();
		return store(url, "", reqTime, NYURLConnUtil.requestStr(url, null, headers));
	}

	private String store(String url, String request, long reqTime, String response) {
		// A null or empty response is returned but never cached, so a failed request is not
		// replayed from the cache.
		if (response != null && response.length() > 0) {
			cache().put(url, request, reqTime, response, System.currentTimeMillis());
		}
		return response;
	}

	private HttpCaheManager cache() {
		return HttpCaheManager.getInstance(SystemInfo.getInstance().getContext());
	}
}

/*
 * Sends Volley string requests that carry a session header and decode the body with the response's
 * own charset. getHeaders copies the headers from the base request and adds "socialityid". That id
 * is the one set on this request, or else MyApplication.userInfo's, read when Volley asks for
 * headers. parseNetworkResponse turns the raw bytes into the string passed to the listener, with
 * cache headers taken from the response.
 */
package com.seldavan.zhyqpark.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.seldavan.zhyqpark.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley string request of DataUtil. It carries the session the way the xUtils requests do, as
 * header "socialityid": the id given by setSessionid, else the logged-in user's session id. The
 * body is read as UTF-8 unless the server names another charset.
 */
public class CustomStringRequest extends StringRequest {

	/**
	 * Null until setSessionid is called; while null, the logged-in user's id is used.
	 */
	private String sessionid;

	public CustomStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/** Session id sent with this request instead of the logged-in user's one. */
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Put into a new map, so adding the header leaves the base class's map as it was.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		String id = sessionid;
		// Read when the request is sent, not when it is made. With neither id present, no session
		// header goes out.
		if (id == null && MyApplication.userInfo != null) {
			id = MyApplication.userInfo.getSessionid();
		}
		if (id != null) {
			headers.put("socialityid", id);
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the named one is unknown.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}

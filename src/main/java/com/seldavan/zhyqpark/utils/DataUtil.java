/*
 * Wraps the app's HTTP calls over two libraries. The requestPost and requestNotice methods go
 * through one shared Volley queue, and the requestService methods go through the shared xUtils
 * httpUtils. Every request method first checks connectivity, then sends asynchronously and reports
 * through one of three listener interfaces. A body that UtilJSON.parseCode accepts goes to
 * onResponseSuccess; otherwise the code and msg fields are read out, and code "414" clears
 * MyApplication.isLogined and may open LoginActivity. The class also holds a state-label helper
 * and a great-circle distance routine.
 */
package com.seldavan.zhyqpark.utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.activity.LoginActivity;

import java.util.Map;

/**网络请求接口相关
 */
public class DataUtil {
	/**
	 * Shared by every requestService overload, so timeout and cache settings made by one call stay
	 * on this instance and also apply to requests sent through it afterwards.
	 */
	public static HttpUtils httpUtils=new HttpUtils();//xutils的网络及时网络下载数据类
	public static Gson gson=new Gson();// 解析json的类
	/** The one Volley queue of every requestPost and requestNotice call, started once with the application context. */
	private static RequestQueue requestQueue;

	/**
	 * Builds the queue lazily on the first call. It is synchronized so that two threads cannot
	 * both see null and each create a queue. The application context is used because the queue
	 * sits in a static field and outlives any single activity.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**得到活动状态*/
	public static String getActState(String state) {
		// This value is returned for "beforeStart", for null and for any unknown state. Calling
		// equals on the literal keeps a null state from throwing.
		String flag = "即将开始";
		if("beforeStart".equals(state))
			flag = "即将开始";
		else if("ing".equals(state))
			flag = "正在进行";
		else if("over".equals(state))
			flag = "活动结束";
		return flag;
	}

	/**请求网络，GET方式*/
	public static void requestPost(final Context context, String createURL,final OnRequestPostListener listener) {
		// When offline, the call ends here: the HUD is dismissed, only noNetwork is called, and
		// nothing is queued.
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		// Always uses GET. The anonymous subclass body is empty, so no request parameters are
		// supplied by this overload.
		CustomStringRequest jsonRequest = new CustomStringRequest(Request.Method.GET, createURL, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response : "+ response);
						// On success the HUD is not dismissed here, so closing it is left to the
						// listener's onResponseSuccess.
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							// Example: if the body's code is "414", its msg is shown as a toast,
							// the login flag is cleared and LoginActivity is opened.
							// onResponseServerFail("414", msg) is still called afterwards. For any
							// other code, msg is only read and passed on.
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								CommonUtil.showToast(context, msg);
								MyApplication.isLogined = false;
								turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
							// Parses msg a second time just for the log line; msg already holds
							// the same value.
							MyLog.e("error.Message : "+ code + " : "+ UtilJSON.parseResult(response, "msg"));
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error.getMessage() : "+error.getMessage()+" error : "+error);
						// This overload dismisses the HUD before calling onResponseFail. The other
						// Volley overloads call the listener first.
						SimpleHUD.dismiss();
						listener.onResponseFail(error);
					}
				}
				) {
				};
		// Sending happens on Volley's own threads, so this method returns before any callback
		// runs.
		requestQueue.add(jsonRequest);
		MyLog.i("json---> " + jsonRequest.toString());
	}
	/**请求网络，指定请求方式*/
	public static void requestPost(final Context context, String createURL,int Method,final OnRequestPostListener listener) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(Method, createURL, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.i("response "+response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								CommonUtil.showToast(context, msg);
								MyApplication.isLogined = false;
								turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error "+error.getMessage()+" : "+error);
						// The listener is told before the HUD is dismissed, so a dialog it shows
						// is not hidden by this dismiss.
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				) {
				};
		requestQueue.add(jsonRequest);
		MyLog.i("json---> " + jsonRequest.toString());
	}
	
	/**加上是否跳转参数*/
	public static void requestPost(final Context context, String createURL,int Method,final boolean isTurning,final OnRequestPostListener listener) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(Method, createURL, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.i("response "+response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								CommonUtil.showToast(context, msg);
								MyApplication.isLogined = false;
								// The login flag is cleared on 414 whatever isTurning is; the flag
								// only decides whether the login screen is opened.
								if(isTurning)
									turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error "+error.getMessage()+" : "+error);
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				) {
		};
		requestQueue.add(jsonRequest);
		MyLog.i("json---> " + jsonRequest.toString());
	}
	
	/**网络请求post，带参*/
	public static void requestPost(final Context context, String createURL,int MethodId,
			final OnRequestPostListener listener,final Map<String,String> map) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(MethodId, createURL, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.i("response "+response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								CommonUtil.showToast(context, msg);
								MyApplication.isLogined = false;
								turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							MyLog.e("code : " + code + " msg : " + msg);
							listener.onResponseServerFail(code, msg);
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error "+error.getMessage()+" : "+error);
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// The caller's map is returned as is, not copied. Changing it after this
						// call, before the request is sent, changes what is sent.
						return map;
					}
				};
				// A 5000 ms timeout, zero retries and a backoff multiplier of 1.0 give one 5 s
				// attempt. A slow server then ends in onErrorResponse with no resend of the form
				// data.
				jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, 0, 1.0f));
				requestQueue.add(jsonRequest);
				MyLog.i("json---> " + jsonRequest.toString());
	}
	
	/**带sessionid参数*/
	public static void requestPost(final Context context, String createURL,int MethodId,final String sessionid,
			final OnRequestPostListener listener,final Map<String,String> map) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(MethodId, createURL, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.i("response "+response);
						// Calls parseCode once for the log and again for the branch below, with
						// the same response.
						MyLog.i("UtilJSON.parseCode(response) : "+ UtilJSON.parseCode(response));
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								CommonUtil.showToast(context, msg);
								MyApplication.isLogined = false;
								turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							MyLog.e("code : " + code + " msg : " + msg);
							listener.onResponseServerFail(code, msg);
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error "+error.getMessage()+" : "+error);
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						return map;
					}
				};
				// Must be set before add, because once queued the request may be sent at any time.
				jsonRequest.setSessionid(sessionid);
				jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, 0, 1.0f));
				requestQueue.add(jsonRequest);
				MyLog.i("json---> " + jsonRequest.toString());
	}
	

	/**网络请求post，带参*/
	public static void requestPost(final Context context, String createURL,int MethodId,final boolean isTurning,
			final OnRequestPostListener listener,final Map<String,String> map) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(MethodId, createURL, 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						MyLog.i("response "+response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response,"code");
							String msg = "";
							if("414".equals(code)){
								msg = UtilJSON.parseResult(response,"msg");
								// The login flag is cleared on 414 whatever isTurning is, and no
								// toast is shown in this overload.
								MyApplication.isLogined = false;
								if(isTurning)
									turnToLogin(context);
							}else{
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
						}
					}
				},new Response.ErrorListener() {// 系统请求网络失败
					
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error "+error.getMessage()+" : "+error);
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						return map;
					}
				};
				// Queued without setRetryPolicy, unlike the two map overloads above.
				requestQueue.add(jsonRequest);
				MyLog.i("json---> " + jsonRequest.toString());
	}
	
	/**
	 * xutils框架，网络请求回调
	 * */
	public static void requestService(final Context context,String createURL,HttpMethod method, final OnRequestServiceListener listener){
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		// A fresh UTF-8 parameter set is built for each call, so headers never carry over between
		// calls of this overload.
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
		httpUtils.send(method,createURL,params, new RequestCallBack<String>() {    

			@Override    
			public void onFailure(HttpException arg0, String arg1) {    
				MyLog.e("error "+arg0.getMessage()+" arg0.getExceptionCode() : "+arg0.getExceptionCode());
				MyLog.e("arg1 " +  arg1);
				SimpleHUD.dismiss();
				listener.onResponseFail(arg0, arg1);
			}    

			@Override    
			public void onSuccess(ResponseInfo<String> arg0) {    
				// The response body text is in result. The code and msg fields are read from it
				// below.
				String response = arg0.result;    
				MyLog.i("response " + response);
				if (UtilJSON.parseCode(response)) {// 服务器正常响应
					listener.onResponseSuccess(response);
				} else {// 服务器索引错误
					String server_errorCode = UtilJSON.parseResult(response,"code");
					String msg = "";
					// For 500 the server's own msg is replaced by a fixed text. For 400, 414 and
					// any other code, msg comes from the body. Only 414 also logs the user out and
					// opens LoginActivity.
					if("500".equals(server_errorCode)){
						msg = "500服务器，网络异常！";
					}else if("400".equals(server_errorCode)){
						msg = UtilJSON.parseResult(response,"msg");
					}else if("414".equals(server_errorCode)){
						msg = UtilJSON.parseResult(response,"msg");
						MyApplication.isLogined = false;
						turnToLogin(context);
					}else{
						msg = UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(server_errorCode, msg);
					MyLog.e("code : " + server_errorCode + " msg : " + msg);
				}
			}   

		}); 
		// Logged right after send is issued; the callbacks above run later.
		MyLog.i("jsonxutil---> "+createURL);
	}
	
	/**
	 * xutils框架，网络请求回调
	 * */
	public static void requestService(final Context context,String createURL,HttpMethod method,final int second, final OnRequestServiceListener listener){
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
		// These are set on the shared httpUtils, not per request. The 10 s from the example
		// therefore stays in force for later requestService calls that do not set their own
		// timeouts.
		httpUtils.configSoTimeout(second*1000);
		httpUtils.configTimeout(second*1000);
		httpUtils.send(method,createURL,params, new RequestCallBack<String>() {    
			
			@Override    
			public void onFailure(HttpException arg0, String arg1) {    
				MyLog.e("error "+arg0.getMessage()+" arg0.getExceptionCode() : "+arg0.getExceptionCode());
				MyLog.e("arg1 " +  arg1);
				SimpleHUD.dismiss();
				listener.onResponseFail(arg0, arg1);
			}    
			
			@Override    
			public void onSuccess(ResponseInfo<String> arg0) {    
				String response = arg0.result;    
				MyLog.i("response " + response);
				if (UtilJSON.parseCode(response)) {// 服务器正常响应
					listener.onResponseSuccess(response);
				} else {// 服务器索引错误
					String server_errorCode = UtilJSON.parseResult(response,"code");
					String msg = "";
					if("500".equals(server_errorCode)){
						msg = "500服务器，网络异常！";
					}else if("400".equals(server_errorCode)){
						msg = UtilJSON.parseResult(response,"msg");
					}else if("414".equals(server_errorCode)){
						msg = UtilJSON.parseResult(response,"msg");
						MyApplication.isLogined = false;
						turnToLogin(context);
					}else{
						msg = UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(server_errorCode, msg);
					MyLog.e("code : " + server_errorCode + " msg : " + msg);
				}
			}   
			
		}); 
		MyLog.i("jsonxutil---> "+createURL);
	}
	
	/**
	 * xutils框架，network请求回调
	 */
	public static void requestService(final Context context, String createURL, HttpMethod method,RequestParams params,
			final OnRequestServiceListener listener) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		// The header is added to the caller's own params object, so that object is changed by this
		// call.
		params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
		// Sets a 15000 ms expiry for cached responses on the shared httpUtils. It applies to this
		// and later requests that do not change it.
		httpUtils.configCurrentHttpCacheExpiry(15 * 1000);
		httpUtils.send(method, createURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.e("error "
								+ arg0.getMessage()
								+ " arg0.getExceptionCode() : "
								+ arg0.getExceptionCode());
						MyLog.e("arg1 " + arg1);
						SimpleHUD.dismiss();
						listener.onResponseFail(arg0, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String response = arg0.result;
						MyLog.i("response " + response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response, "code");
							String msg = "";
							if ("500".equals(code)) {
								msg = "500服务器，网络异常！";
							} else if ("400".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
							} else if ("414".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined = false;
								turnToLogin(context);
							} else {
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
							MyLog.e("code : " + code + " msg : " + msg);
						}
					}

				});
		MyLog.i("jsonXutil---> " + createURL);
	}

	
	/**
	 * xutils框架，network请求回调
	 */
	public static void requestService(final Context context, String createURL, HttpMethod method,final int second,RequestParams params,
			final OnRequestServiceListener listener) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
		httpUtils.configSoTimeout(second*1000);
		httpUtils.configTimeout(second*1000);
		httpUtils.send(method, createURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.e("error "
								+ arg0.getMessage()
								+ " arg0.getExceptionCode() : "
								+ arg0.getExceptionCode());
						MyLog.e("arg1 " + arg1);
						SimpleHUD.dismiss();
						listener.onResponseFail(arg0, arg1);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String response = arg0.result;
						MyLog.i("response " + response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response, "code");
							String msg = "";
							if ("500".equals(code)) {
								msg = "500服务器，网络异常！";
							} else if ("400".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
							} else if ("414".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined = false;
								turnToLogin(context);
							} else {
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
							MyLog.e("code : " + code + " msg : " + msg);
						}
					}
					
				});
		MyLog.i("jsonXutil---> " + createURL);
	}
	
	/**
	 * xutils框架，network请求回调
	 * 加上参数控制是否要跳转登录
	 */
	public static void requestService(final Context context, String createURL, HttpMethod method,final boolean isTurning,RequestParams params,
			final OnRequestServiceListener listener) {
		if (!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
		httpUtils.send(method, createURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.e("error "
								+ arg0.getMessage()
								+ " arg0.getExceptionCode() : "
								+ arg0.getExceptionCode());
						MyLog.e("arg1 " + arg1);
						SimpleHUD.dismiss();
						listener.onResponseFail(arg0, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String response = arg0.result;
						MyLog.i("response " + response);
						if (UtilJSON.parseCode(response)) {// 服务器正常响应
							listener.onResponseSuccess(response);
						} else {// 服务器索引错误
							String code = UtilJSON.parseResult(response, "code");
							String msg = "";
							if ("500".equals(code)) {
								msg = "500服务器，网络异常！";
							} else if ("400".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
							} else if ("414".equals(code)) {
								msg = UtilJSON.parseResult(response, "msg");
								// The login flag is cleared whatever isTurning is; isTurning only
								// decides whether LoginActivity is opened.
								MyApplication.isLogined = false;
								// The login flag is cleared on 414 whatever isTurning is; the flag
								// only decides whether the login screen is opened.
								if(isTurning)
									turnToLogin(context);
							} else {
								msg = UtilJSON.parseResult(response, "msg");
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(code, msg);
							MyLog.e("code : " + code + " msg : " + msg);
						}
					}

				});
		MyLog.i("json---> " + createURL);
	}
	
	/**
	 * 请求是否有新消息
	 * */
	public static void requestNotice(final Context context,String createURL,
			final OnNoticeListener listener){
		if (!CommonUtil.isNetWorkConnected(context)) {
		    SimpleHUD.dismiss();
		    listener.noNetwork();
		    return;
		}
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest jsonRequest = new CustomStringRequest(Request.Method.GET, createURL, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.i("response : "+response);
						 String code = UtilJSON.parseResult(response,
						 "code");
						 // Example: a body with code "8155" calls hasNewNotice with its msg. Any
						 // other code, "414" included, calls noNewNotice, with no logout and no
						 // HUD dismiss.
						 if ("8155".equals(code)) {
							 listener.hasNewNotice(UtilJSON.parseResult(response,"msg"));
						 }else{
							 listener.noNewNotice();
						 }
						 MyLog.e("Message : "+ code + " : "+ UtilJSON.parseResult(response,"msg"));
					}
				},new Response.ErrorListener() {// 系统请求网络失败

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error.getMessage() : "+error.getMessage()+" error : "+error);
						listener.onResponseFail(error);
						SimpleHUD.dismiss();
					}
				}
				){
				};
		requestQueue.add(jsonRequest);
		MyLog.i("json---> " + jsonRequest.toString());
	}

	/**回调接口：请求成功，失败，无网络*/
	public interface OnRequestPostListener {
		public void onResponseSuccess(String response);

		public void onResponseFail(VolleyError error);

		public void noNetwork();
		
		public void onResponseServerFail(String code, String msg);
	}
	
	/**回调接口：请求成功，失败，无网络*/
	public interface OnRequestServiceListener {
		public void onResponseSuccess(String response);

		public void onResponseFail(HttpException error,String message);

		public void noNetwork();
		
		public void onResponseServerFail(String code, String msg);
	}
	
	/**
	 * 是否有新消息
	 */
	public interface OnNoticeListener {
		public void hasNewNotice(String msg);
		
		public void noNewNotice();
		
		public void onResponseFail(VolleyError error);
		
		public void noNetwork();
	}
	
	/**
	 * Starts LoginActivity from the given context. Every 414 branch reaches it, except the
	 * isTurning overloads when the flag is false.
	 */
	public static void turnToLogin(Context context){
		Intent intent=new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**角度转弧度公式，根据经纬度计算距离的公式*/
	private static double rad(double d)
	   {
	      return d * Math.PI / 180.0;
	   }
	/**
	 * Earth radius in kilometres, hence the multiplication by 1000 to get metres below.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * 根据两点间经纬度坐标（double值），计算两点间距离，单位为米
	 * */
	public static int GetDistance(double lat1, double lng1, double lat2, double lng2)
	   {
	      double radLat1 = rad(lat1);
	      double radLat2 = rad(lat2);
	      double a = radLat1 - radLat2;
	      // Only the squared sine of b/2 is used, so the order of the two points does not change
	      // the result.
	      double b = rad(lng1) - rad(lng2);
	      double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	      Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	      s = s * EARTH_RADIUS;
	      s = s * 1000;
	      // The int cast drops the fraction toward zero, so distances under 1 m return 0.
	      return (int)s;
	   }
}

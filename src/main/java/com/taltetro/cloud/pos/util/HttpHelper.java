/*
 * Sends JSON bodies by HTTP POST (and a few GETs) to a server and turns the outcome into either a
 * returned value or an Android Handler message. The public request methods build the target URL
 * from SharedPreferences, from the ApplicationExt HTTPURL field or from a caller-supplied root,
 * then delegate to one of two private executors. The executors return the response body only on
 * status 200; on any other status they post MSG_HTTPREQUEST_FAILED themselves and return null.
 * Each caller then parses the JSON, optionally checks its "Code" field, and maps every exception
 * to an error message. Every request overwrites one shared static field that records the last API
 * path.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Values for Message.what posted to the caller's Handler; receivers switch on these, so the
	 * numbers must stay distinct from any other what codes that the same handler receives.
	 */
	public static final int MSG_HTTPREQUEST_OK = 1000;// 服务器消息正常显示.
	public static final int MSG_HTTPREQUEST_FAILED = 1001;//返回值code!=0时
	public static final int MSG_HTTPREQUEST_EXCEPTION = 1002;
	public static final int MSG_HTTPREQUEST_MESSAGE = 1003;
	/**
	 * Posted only by RequestToPlatform, on a socket timeout when its flag is true, so the caller
	 * can handle the timeout separately from the ordinary exception path.
	 */
	public static final int MSG_HTTPREQUEST_HOLE = 1022;//超时且由调用方自行处理异常时
	/**
	 * Shared by every request method and overwritten before each call is sent, with no locking.
	 * With concurrent requests, GetCurrentWebApi reports whichever request wrote last.
	 */
	private static String CURRENT_REQUEST_WEBAPI = "";

	/**
	 * Same as the five-argument form with the flag false, so a non-zero Code posts
	 * MSG_HTTPREQUEST_FAILED and a timeout posts the ordinary exception message.
	 */
	public static JSONObject RequestToPlatform(Context context,String webapi,
			JSONObject forms, Handler myMessageHandler) {
		return RequestToPlatform(context, webapi, forms, myMessageHandler,
				false);
	}

	/***
	 * 以异步消息的方式请求 平台 webAPI.
	 * 
	 * @param context
	 * @param webapi
	 * @param forms
	 * @param myMessageHandler
	 * @param showMessageWhenFailed
	 *            为 true 时，code!=0 不发送失败消息，超时发送 MSG_HTTPREQUEST_HOLE.
	 * @return
	 */
	public static JSONObject RequestToPlatform(Context context,String webapi,
			JSONObject forms, Handler myMessageHandler,
			Boolean showMessageWhenFailed) {
		// Declared outside the try so the final return can hand back an object that parsed
		// successfully even when a later step threw.
		JSONObject jdata = null;
		try {

			CURRENT_REQUEST_WEBAPI = webapi;

			// The platform root comes from the "cloudPos" preferences key "PlatformUrl", falling
			// back to the built-in default. The webapi path is appended directly, so the stored
			// root needs a trailing slash.
			String SSHTTPURL = context.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).getString("PlatformUrl", "http://api.pos-platform.example/");// 平台接口
			String response = HttpHelper.requestExecute(SSHTTPURL + webapi,
					forms, myMessageHandler);
			// A null response means requestExecute already posted MSG_HTTPREQUEST_FAILED with the
			// HTTP status, so no further message is sent here.
			if (response == null)
				return null;
			jdata = new JSONObject(response);

			// The comparison is textual and ignores case, so both "0" and numeric 0 in the JSON
			// count as success. When the flag is true, a non-zero Code is returned to the caller
			// unreported. The flag must not be null, because unboxing it would throw.
			if (!jdata.getString("Code").equalsIgnoreCase("0")
					&& !showMessageWhenFailed) {
				Message msg = new Message();
				msg.what = MSG_HTTPREQUEST_FAILED;
				msg.obj = jdata.getString("Message");
				myMessageHandler.sendMessage(msg);
				return null;
			} else {
				return jdata;
			}

		} catch (IllegalArgumentException e) {
			// Each catch posts MSG_HTTPREQUEST_EXCEPTION with a localized string chosen by
			// exception type. Only the text reaches the handler; the stack trace is printed.
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
					
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// post请求异常
		catch (HttpHostConnectException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.HttpHostConnectException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 连接超时异常
		catch (ConnectTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 网络超时，请求异常
		catch (SocketTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			// A read timeout is the only failure that the flag changes. With true it becomes
			// MSG_HTTPREQUEST_HOLE, with false the usual exception message, and both carry the
			// same text.
			if(showMessageWhenFailed){
				msg.what = MSG_HTTPREQUEST_HOLE;
				msg.obj = context.getResources().getString(R.string.SocketTimeoutException);//Network connection error.
			}else{
				msg.what = MSG_HTTPREQUEST_EXCEPTION;
				msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
			}
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 客户端IO异常
		catch (IOException e) {
			// Reached only by IOException types not matched above. The three narrower catches are
			// subclasses of IOException, so Java requires them to stay before this one.
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IOException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			// JSONException lands here. That covers a body that is not JSON and also a missing
			// "Code" or "Message" key after a successful parse.
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.Exception);

			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// Null after any exception during the request or parse. If parsing succeeded but reading
		// "Code" or "Message" threw, the parsed object is still returned, after the exception
		// message was posted.
		return jdata;
	}

	/**
	 * Uses the same preference-based URL as RequestToPlatform but never inspects "Code", so
	 * server-side failures come back as a normal JSONObject. Timeouts always post the ordinary
	 * exception message.
	 */
	public static JSONObject AliRequestToPlatform(Context context, String webapi,JSONObject forms, Handler myMessageHandler) {
		try {

			CURRENT_REQUEST_WEBAPI = webapi;

			String SSHTTPURL = context.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).getString("PlatformUrl", "http://api.pos-platform.example/");// 平台接口
			String response = HttpHelper.requestExecute(SSHTTPURL + webapi, forms, myMessageHandler);
			// The raw response, or "null", goes to standard output in addition to requestExecute's
			// Log.d output.
			System.out.println(response);
			if (response == null)
				return null;
			JSONObject jdata = new JSONObject(response);
			return  jdata;

		} catch (IllegalArgumentException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
					
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// post请求异常
		catch (HttpHostConnectException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.HttpHostConnectException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 连接超时异常
		catch (ConnectTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 网络超时，请求异常
		catch (SocketTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 客户端IO异常
		catch (IOException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IOException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.Exception);

			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// Reached only after a catch has posted its message.
		return null;
	}

	
	// 返回当前【请求WebAPI】的 Api地址。
	public static String GetCurrentWebApi() {
		// Returns "" until some request has run, because the field starts empty.
		return CURRENT_REQUEST_WEBAPI;
	}

	/**
	 * Fire-and-forget variant: the parsed response is delivered only through the handler as
	 * MSG_HTTPREQUEST_OK, with the JSONObject in obj and no Code check. Nothing is returned.
	 */
	public static void Request(Context context,String webapi, JSONObject forms,
			Handler myMessageHandler) {

		try {

			// The cast requires the application object to be ApplicationExt; any other application
			// class throws ClassCastException, which the generic catch reports.
			ApplicationExt session = (ApplicationExt) context.getApplicationContext();
			CURRENT_REQUEST_WEBAPI = webapi;
			String response = HttpHelper.requestExecute(session.HTTPURL+ webapi, forms, myMessageHandler);
			if (response == null)
				return;
			JSONObject jdata = new JSONObject(response);

			// Posted for any parsable body. Receivers must inspect "Code" themselves, because a
			// server error with status 200 still arrives as OK.
			Message msg = new Message();
			msg.what = MSG_HTTPREQUEST_OK;
			msg.obj = jdata;
			myMessageHandler.sendMessage(msg);

		} catch (IllegalArgumentException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// post请求异常
		catch (HttpHostConnectException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.HttpHostConnectException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 网络超时，请求异常
		catch (SocketTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			// There is no IOException or ConnectTimeoutException catch here, so a connect timeout,
			// an unknown host and other I/O errors all end here with the generic text.
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.Exception);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	///内部方法返回

	/***
	 *
	 * 不使用异步消息的方式请求WebAPI，直接返回
	 *
	 * @param context
	 * @param webapi
	 * @param forms
	 * @param myMessageHandler
	 * @return
	 */
	public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject forms, Handler myMessageHandler) {
		// Defaults isUpload to false, so any non-zero Code is reported through the handler and
		// null is returned.
		return RequestWithReturn(context, webapi, forms, myMessageHandler, false);
	}
    public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject forms, Handler myMessageHandler,String url) {
        // Defaults isUpload to false and sends to the given root through the HTTPS executor
        // instead of session.HTTPURL.
        return RequestWithReturn(context, webapi, forms, myMessageHandler,false,url);
    }



	/**
	 * Synchronous counterpart of Request. It returns the parsed JSON when Code is "0", or in the
	 * upload exception below; otherwise it posts a message and returns null.
	 */
	public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject forms, Handler myMessageHandler,
			Boolean isUpload) {
		Boolean showAlertDialog = false;
		JSONObject jdata = null;
		try {

			ApplicationExt session = (ApplicationExt) context.getApplicationContext();
			CURRENT_REQUEST_WEBAPI = webapi;
			String response = HttpHelper.requestExecute(session.HTTPURL + webapi, forms, myMessageHandler);
			if (response == null)
				return null;
			jdata = new JSONObject(response);

			// For uploads, ReturnBillCommitStatus "1" lets a non-zero Code through to the caller
			// instead of a failure message. For example, Code "2" with status "1" returns jdata,
			// and Code "2" with status "0" posts FAILED and returns null.
			if (isUpload) { // 上传单时，判断是否是单据错误。
				if (jdata.optString("ReturnBillCommitStatus").equals("1"))
					showAlertDialog = true;
			}

			if (!jdata.getString("Code").equalsIgnoreCase("0") && !showAlertDialog) {
				Message msg = new Message();
				msg.what = MSG_HTTPREQUEST_FAILED;
				msg.obj = jdata.getString("Message");
				myMessageHandler.sendMessage(msg);
				return null;
			} else {
				return jdata;
			}

		} catch (IllegalArgumentException e) {
			Message msg = new Message();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// post请求异常
		catch (HttpHostConnectException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			// Prefixes the exception text when there is one, for example "连接服务失败!" followed by a
			// newline and the message. Otherwise the prefix alone is sent.
			msg.obj = (e.getMessage() == null) ? "连接服务失败!" : "连接服务失败!\n" + e.getMessage();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 网络超时，请求异常
		catch (SocketTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// 连接超时，请求异常
		catch (ConnectTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			// As in Request, I/O errors other than the three caught above fall through to here
			// with the generic text.
			Message msg = new Message();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = context.getResources().getString(R.string.Exception);
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// As in RequestToPlatform, a parsed object is returned here if a later JSON key lookup
		// threw.
		return jdata;
	}


    /**
     * Same rules as the isUpload overload, but the URL is rootPath plus webapi and the request
     * goes through the HTTPS executor. Callers must supply a non-null rootPath and forms.
     */
    public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject forms, Handler myMessageHandler,
                                               Boolean isUpload,String rootPath) {
        Boolean showAlertDialog = false;
        JSONObject jdata = null;
        try {

            ApplicationExt session = (ApplicationExt) context.getApplicationContext();
            CURRENT_REQUEST_WEBAPI = webapi;
            // forms is serialized here. A null forms throws NullPointerException, which the
            // generic catch reports.
            String response = HttpHelper.requestExecuteWithDefHeadhttps(rootPath + webapi, forms.toString(), myMessageHandler);
            if (response == null)
                return null;
            jdata = new JSONObject(response);

            if (isUpload) { // 上传单时，判断是否是单据错误。
                if (jdata.optString("ReturnBillCommitStatus").equals("1"))
                    showAlertDialog = true;
            }

            if (!jdata.getString("Code").equalsIgnoreCase("0") && !showAlertDialog) {
                Message msg = new Message();
                msg.what = MSG_HTTPREQUEST_FAILED;
                msg.obj = jdata.getString("Message");
                myMessageHandler.sendMessage(msg);
                return null;
            } else {
                return jdata;
            }

        } catch (IllegalArgumentException e) {
            Message msg = new Message();
            msg.what = MSG_HTTPREQUEST_EXCEPTION;
            msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }
        // post请求异常
        catch (HttpHostConnectException e) {
            Message msg = myMessageHandler.obtainMessage();
            msg.what = MSG_HTTPREQUEST_EXCEPTION;
            msg.obj = (e.getMessage() == null) ? "连接服务失败!" : "连接服务失败!\n" + e.getMessage();
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }
        // 网络超时，请求异常
        catch (SocketTimeoutException e) {
            Message msg = myMessageHandler.obtainMessage();
            msg.what = MSG_HTTPREQUEST_EXCEPTION;
            msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }
        // 连接超时，请求异常
        catch (ConnectTimeoutException e) {
            Message msg = myMessageHandler.obtainMessage();
            msg.what = MSG_HTTPREQUEST_EXCEPTION;
            msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MSG_HTTPREQUEST_EXCEPTION;
            msg.obj = context.getResources().getString(R.string.Exception);
            myMessageHandler.sendMessage(msg);
            e.printStackTrace();
        }
        return jdata;
    }


	// request基本方法

	private static String requestExecute(String HTTPURL, JSONObject forms, Handler myMessageHandler) throws ClientProtocolException, IOException {
		// Serializes the JSON form before delegating. A null forms throws NullPointerException
		// before any request is made.
		return requestExecute(HTTPURL, forms.toString(), myMessageHandler);
	}

	/**
	 * Performs one blocking POST and returns the whole body as a String on status 200. On any
	 * other status it posts MSG_HTTPREQUEST_FAILED and returns null. Network and protocol errors
	 * propagate to the caller's catch blocks. On Android this must run off the main thread.
	 */
	private static String requestExecute(String httpUrl, String requestData, Handler myMessageHandler)
			throws ClientProtocolException, IOException {

		Log.d("Http Request API", httpUrl);
		Log.d("Http Request POST", requestData);

		HttpPost httpRequest = new HttpPost(httpUrl);

		// The body is encoded as UTF-8 and labelled application/json, so the server receives the
		// JSON text unchanged.
		StringEntity params = new StringEntity(requestData, "UTF-8");
		params.setContentEncoding("UTF-8");

		// 设置请求参数。
		params.setContentType("application/json");

		httpRequest.setEntity(params);

		// 开启压缩功能
		httpRequest.addHeader("Accept-Encoding", "gzip");

		// 取得HttpResponse
		HttpClient hc = new DefaultHttpClient();
		// A new client is built per call with a 9000 ms connect limit and a 13000 ms read limit.
		// Exceeding these surfaces as ConnectTimeoutException or SocketTimeoutException.
		hc.getParams().setParameter("http.connection.timeout", 9000);
		hc.getParams().setParameter("http.socket.timeout", 13000);

		HttpResponse httpResponse = hc.execute(httpRequest);

		// 若状态码为200 ok
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResponse.getEntity();
			// Uses the charset declared in the response Content-Type, falling back to UTF-8.
			String charset = EntityUtils.getContentCharSet(entity);
			if (charset == null) { // 响应未声明字符集时按 UTF-8 读取
				charset = "UTF-8";
			}
			InputStream is = entity.getContent();

			Header header = entity.getContentEncoding();

			// The stream is unwrapped only when Content-Encoding contains "gzip", so uncompressed
			// responses are read directly even though gzip was requested.
			if (header != null) { // 开启gzip压缩传输
				if (header.getValue() != null
						&& header.getValue().contains("gzip")) { // 解压gzip
					is = new GZIPInputStream(is);
				}
				ExtFunc.d("header", "request header is not null");
			}

			// The gzip unwrap must happen before this reader is built, or compressed bytes would
			// be decoded as text.
			java.io.BufferedReader br = new java.io.BufferedReader(
					new InputStreamReader(is, charset));

			String results = "";

			while (true) {

				String s = br.readLine();

				if (s == null)
					break;

				// readLine drops line terminators, so a body of "{\n\"Code\":0\n}" becomes
				// "{\"Code\":0}". This suits JSON, but it changes any text whose newlines matter.
				results += s;

			}

			Log.d("Http Response Get", results);

			return results;

		} else {
			// The message text is status and reason joined by two spaces, for example "404  Not
			// Found".
			String serr = httpResponse.getStatusLine().getStatusCode() + "  "
					+ httpResponse.getStatusLine().getReasonPhrase();

			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_FAILED;
			msg.obj = serr;
			myMessageHandler.sendMessage(msg);
		}

		// Reached only on a non-200 status, after the failure message has been posted.
		return null;
	}


	/**
	 *
	 * @param httpUrl
	 * @param requestData
	 * @param myMessageHandler
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static String requestExecuteWithDefHeadhttps(String httpUrl, String requestData, Handler myMessageHandler)
			throws ClientProtocolException, IOException {

		Log.d("Http Request API", httpUrl);
		Log.d("Http Request POST", requestData);
		// Same flow as requestExecute, but the client comes from MySSLSocketFactory, and gzip is
		// not requested, although a gzip-encoded reply is still decompressed.
		HttpPost httpRequest = new HttpPost(httpUrl);
		StringEntity params = new StringEntity(requestData, "UTF-8");
		params.setContentEncoding("UTF-8");
		// 设置请求参数。
		params.setContentType("application/json");
		httpRequest.setEntity(params);
		// 取得HttpResponse
        HttpClient hc= MySSLSocketFactory.getMyHttpsClient();
		// The same 9000 ms and 13000 ms limits are written into the supplied client's parameters,
		// so they apply to every later use of that client object.
		hc.getParams().setParameter("http.connection.timeout", 9000);
		hc.getParams().setParameter("http.socket.timeout", 13000);

		HttpResponse httpResponse = hc.execute(httpRequest);

		// 若状态码为200 ok
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			HttpEntity entity = httpResponse.getEntity();
			String charset = EntityUtils.getContentCharSet(entity);
			if (charset == null) { // 响应未声明字符集时按 UTF-8 读取
				charset = "UTF-8";
			}
			InputStream is = entity.getContent();
			// Null when the response has no Content-Encoding header, in which case the body is
			// read as-is.
			Header header = entity.getContentEncoding();

			if (header != null) { // 开启gzip压缩传输
				if (header.getValue() != null
						&& header.getValue().contains("gzip")) { // 解压gzip
					is = new GZIPInputStream(is);
				}
				ExtFunc.d("header", "request header is not null");
			}
			java.io.BufferedReader br = new java.io.BufferedReader(
					new InputStreamReader(is, charset));
			String results = "";
			while (true) {

				String s = br.readLine();
				if (s == null)
					break;
				results += s;
			}
			Log.d("Http Response Get", results);
			return results;

		} else {
			String serr = httpResponse.getStatusLine().getStatusCode() + "  "
					+ httpResponse.getStatusLine().getReasonPhrase();

			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_FAILED;
			msg.obj = serr;
			myMessageHandler.sendMessage(msg);
		}

		return null;
	}

	/**
	 * webservice 请求出错提示/ code!=0
	 * 
	 * @param context
	 * @param response
	 */
	public static boolean requestInvalid(Context context, JSONObject response) {
		// Returns true only when the response is non-null, has an integer Code, and that Code is
		// not 1. For example, Code 0 or 2 gives true, Code 1 shows the server Message and gives
		// false, and a missing Code gives false with no dialog.
		try {
			if (response == null) {
				ShowAlertMessage.ShowAlertDialog(context,
						context.getString(R.string.httphelper_response_null), 0);
				return false;
			}
			// getInt also accepts a numeric string, so "1" is treated like 1.
			if (response.getInt("Code") == 1) {
				ShowAlertMessage.ShowAlertDialog(context,
						response.getString("Message"), 3);
				return false;
			}

		} catch (JSONException e) {
			// A missing or non-numeric Code is only logged; the caller sees false.
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * 支付宝请求
	 * 
	 * @param httpUrl
	 * @param request_data
	 * @param myMessageHandler
	 * @return
	 */
	public static String AliPayRequest(String httpUrl, String request_data,
			Handler myMessageHandler) {
		// Posts request_data verbatim to the full URL given, without the platform root, and
		// returns the raw body. Null means a message was already posted, either by the executor
		// for a non-200 status or by a catch below.
		try {

			Log.d("Http Request POST", httpUrl);
			// This passes a String body, so no JSON serialization happens here and the caller
			// controls the exact payload.
			return HttpHelper.requestExecute(httpUrl, request_data,
					myMessageHandler);

		} catch (IllegalArgumentException e) {
			Message msg = new Message();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = e.toString();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// post请求异常
		catch (HttpHostConnectException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = (e.getMessage() == null) ? "连接服务失败!" : "连接服务失败!\n"
					+ e.getMessage();
			myMessageHandler.sendMessage(msg);
		}
		// 网络超时，请求异常
		catch (SocketTimeoutException e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = (e.getMessage() == null) ? "操作超时!" : "操作超时:\n"
					+ e.getMessage();
			myMessageHandler.sendMessage(msg);
		}
		// 网络请求异常
		catch (UnknownHostException e) {
			// UnknownHostException is an IOException, but there is no broader IOException catch
			// here, so this specific catch is reachable. Other I/O errors fall through to the
			// generic catch.
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = "网络错误";
			myMessageHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = MSG_HTTPREQUEST_EXCEPTION;
			msg.obj = e.toString();
			myMessageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// Every catch leads here, so null always pairs with exactly one posted message.
		return null;
	}


	/**
	 * Http Get 请求
	 * 
	 * @param httpUrl
	 */
	public static Boolean HttpGetRequest(final String httpUrl, Context cx) {

		// Performs a blocking GET to session.HTTPURL plus the path and reports only whether the
		// status was 200. No handler message is sent. Runtime exceptions, including a malformed
		// URI rejected by HttpGet, are not caught here.
		try {
			ApplicationExt session = (ApplicationExt) cx.getApplicationContext();

			HttpGet httpget = new HttpGet(session.HTTPURL + httpUrl);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// 设置参数
			httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
			httpclient.getParams().setParameter("http.protocol.element-charset",
					"UTF-8");
			// 设置超时
			httpclient.getParams().setParameter("http.connection.timeout", 10000);
			// These limits are slightly longer than the POST executors' limits: 10000 ms to
			// connect and 15000 ms to read.
			httpclient.getParams().setParameter("http.socket.timeout", 15000);
			HttpResponse response = httpclient.execute(httpget);

					int ss = response.getStatusLine().getStatusCode();
					// Only the status code decides the result. Any non-200 status falls through to
					// the final false.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

							String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
							return true;
					}
				
			
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it must precede the
			// IOException catch; all three I/O catches yield false.
			return false;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return false;
	}


	/*
	 * HttpGet获取返回值
	 */
	public static String HttpGetRequest1(final String httpUrl,
			Handler myMessageHandler) {
		try {
			// Performs a GET on a full URL and returns the decoded, gzip-aware body on 200. On
			// other statuses it posts MSG_HTTPREQUEST_FAILED and returns null.
			HttpGet get = new HttpGet(httpUrl);
			// A fixed session and token cookie is sent with every call, so the request carries
			// these values rather than any per-user session.
			get.addHeader("cookie", "SiSSCloudSessionId=YOUR_SESSION_ID; SissCloudTokenID=YOUR_TOKEN_ID");
			HttpClient hc = new DefaultHttpClient();
			hc.getParams().setParameter("http.connection.timeout", 9000);
			hc.getParams().setParameter("http.socket.timeout", 13000);
			HttpResponse httpResponse = hc.execute(get);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出应答字符串

				HttpEntity entity = httpResponse.getEntity();
				String charset = EntityUtils.getContentCharSet(entity);
				if (charset == null) { // 响应未声明字符集时按 UTF-8 读取
					charset = "UTF-8";
				}
				InputStream is = entity.getContent();
				Header header = entity.getContentEncoding();
				if (header != null) { // 开启gzip压缩传输
					if (header.getValue() != null
							&& header.getValue().contains("gzip")) { // 解压gzip
						is = new GZIPInputStream(is);
					}
					ExtFunc.d("header", "request header is not null");
				}
				java.io.BufferedReader br = new java.io.BufferedReader(
						new InputStreamReader(is, charset));
				String results = "";
				while (true) {
					String s = br.readLine();
					if (s == null) {
						break;
					}
					results += s;
				}
				Log.d("Http Response Get", results);
				return results;
			} else {
				String serr = httpResponse.getStatusLine().getStatusCode()
						+ "  "
						+ httpResponse.getStatusLine().getReasonPhrase();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MSG_HTTPREQUEST_FAILED;
				msg.obj = serr;
				myMessageHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			// Unlike the POST paths, I/O failures here post nothing to the handler, so a null
			// return after an exception is silent apart from the stack trace.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成请求的公共参数（AppName、PKV、TenantCode、SessionKey）
	 * @return
	 * @throws Exception
	 */
	public static  JSONObject getPostJson() throws Exception{
		// Builds the four common request fields from a fresh CloudUtil. Any exception from
		// CloudUtil or from put propagates to the caller, and callers add their own fields to the
		// returned object.
		JSONObject json=new JSONObject();
		CloudUtil pCloudUtil=new CloudUtil();
		json.put("AppName", pCloudUtil.AppName());
		json.put("PKV", pCloudUtil.PKV());
		json.put("TenantCode", pCloudUtil.RequestTenantCode());
		json.put("SessionKey", pCloudUtil.RequestSessionKey());
		return json;
	}
}

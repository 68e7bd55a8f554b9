/*
 * Base activity that sends string GET and POST requests through the shared App queue and manages
 * the dialogs around them. The public sendGet and sendPost overloads fill in defaults and all lead
 * to executeRequest. It checks the network, shows an optional loading dialog, builds the request
 * with success and error listeners, and queues it tagged with this activity, and finish cancels
 * requests by that same tag. Subclasses supply the dialog and the network-error dialog, and helper
 * methods encode parameters and flatten JSON arrays.
 */
package cn.melsavel.net;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.view.View;

import cn.melsavel.App;
import cn.melsavel.bean.HttpConfig;
import cn.melsavel.dialog.BaseDialog;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.net.toolbox.StringRequest;
import cn.melsavel.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseHttpActivity extends FragmentActivity {
	protected BaseDialog dialog;
	/**
	 * The latest request's params or link. Requests are tagged with the activity itself, so finish
	 * cancels all of them.
	 */
	public String requestTag = "";
	protected NetWorkErrorLinstener netWorkErrorLinstener;

	String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 BIDUBrowser/6.x Safari/537.31";

	/* 内部执行请求操作方法，method: 0为GET，1为POST */
	private void executeRequest(int method, final String link,
			final Map<String, String> params, final String waitMsg,
			final CallBack callback, boolean showErrorDialog) {
		// When there is no network, hasNetWork may already have shown the no-network dialog, and
		// nothing is queued or shown here.
		if (hasNetWork()) {
			showLoadingDialog(waitMsg);
			// The URL is prefixed with HttpConfig.UrlHead, and the error listener receives the
			// method, link, params, callback and both dialog settings.
			StringRequest strRequest = new BaseStringRequest(this, method,
					HttpConfig.UrlHead + link, new SuccessListener(this,
							waitMsg, callback),
					new ErrorListener(this, waitMsg, params, link,
							showErrorDialog, method, callback), params);
			// 设置超时
			strRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
			// 生成当前请求的字符串tag
			if (params != null)
				requestTag = params.toString();
			else
				requestTag = link;
			// A POST's is params.toString() and a GET's (null params) its link. The request itself
			// is tagged with this activity, so finish cancels every pending one.
			strRequest.setTag(this);
			// 使用当前页面的队列
			App.getQueue().add(strRequest);
		}
	}

	/* 显示等待对话框 */
	private void showLoadingDialog(final String waitMsg) {
		// A null waitMsg means no loading dialog, and nothing is shown once the activity is
		// finishing.
		if (waitMsg != null && isFinishing() != true)
			getDialog().showLoading(waitMsg);
	}

	/* 声明BaseDialog需要的BaseDialog或者ProgressDialog实例 */
	public abstract BaseDialog getDialog();

	/* 销毁等待对话框 */
	final void dismissLoadingDialog(final String waitMsg) {
		// This uses the same null check as showLoadingDialog, so a request sent without a wait
		// message never dismisses a dialog opened elsewhere.
		if (waitMsg != null && isFinishing() != true)
			getDialog().dismiss();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void finish() {
		/* 取消这个页面的所有请求 */
		App.getQueue().cancelAll(this);
		super.finish();
	}

	/**
	 * 将请求参数转换为URL编码后通过&连接的字符串
	 * 
	 * @param params
	 *            需要转换的参数
	 * 
	 * @return URL编码后的参数字符串
	 */

	public String getURLEncodedParams(Map<String, String> params) {
		// Keys are appended as given and only values are UTF-8 encoded, in the map's iteration
		// order: params a="x y" and b="1" give "a=x+y&b=1". Null params give an empty string.
		StringBuilder encodedParams = new StringBuilder();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet()
					.iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();

					encodedParams.append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "utf-8"));
					// The separator is added only between entries, so the result has no trailing
					// '&'.
					if (iter.hasNext()) {
						encodedParams.append('&');
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodedParams.toString();
	}

	public boolean hasNetWork() {
		// When offline and still open, the activity shows the no-network dialog and returns false.
		// When offline while already finishing, it returns true and shows no dialog.
		if (NetUtil.isNetworkAvailable(this) == false && isFinishing() != true) {
			getDialog().showNoNetWork();
			return false;
		}
		return true;
	}

	public abstract void netErrorDialog(int errorCode, int jsonType,
			String link, Map<String, String> params,
			ArrayList<String> elements, String waitMsg, CallBack callback,
			String error);

	/**
	 * 解析出类似":[{"Value1":"1", "Value2":"2", "Value3":"3", ……
	 * 
	 * ……},{"Value1":"4", "Value2":"5", "Value3":"6", …… ……}]"的Json
	 * 
	 * 数组将其中的某些属性
	 * 
	 * @param objParam
	 *            所需属性名称
	 * 
	 * @param jsonList
	 *            Json数组
	 * 
	 * @return 转换后的Map结果集
	 */

	public ArrayList<Map<String, String>> paseJson2List(
			ArrayList<String> objParam, JSONArray jsonList) {
		// For each array element, only the named attributes are copied as strings: objParam
		// [Value1] with the two-object array above gives [{Value1=1}, {Value1=4}].
		ArrayList<Map<String, String>> arraylist = new ArrayList<Map<String, String>>();
		try {
			for (int i = 0; i < jsonList.length(); i++) {
				Map<String, String> attributeMap = new ArrayMap<String, String>();
				for (String param : objParam) {
					attributeMap
							.put(param, jsonList.getJSONObject(i).getString(param));
				}
				arraylist.add(attributeMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	/* 发起get请求(需要错误对话框的提示) */
	public void sendGet(final String link, final CallBack callback) {
		// Sends a GET with no wait message and with the error dialog enabled.
		sendGet(link, null, callback, true);
	}

	/* get(控制错误对话框的显示) */
	public void sendGet(final String link, final CallBack callback,
			boolean showErrorDialog) {
		sendGet(link, null, callback, showErrorDialog);
	}

	/* 发起get请求(有等待对话框) */
	public void sendGet(final String link, final String waitMsg,
			final CallBack callback) {
		executeRequest(0, link, null, waitMsg, callback, true);
	}

	/* get(控制等待对话框和错误对话框的显示) */
	public void sendGet(final String link, final String waitMsg,
			final CallBack callback, boolean showErrorDialog) {
		executeRequest(0, link, null, waitMsg, callback,
				showErrorDialog);
	}

	/* 发起post请求(需要错误对话框的提示) */
	public void sendPost(final String link, final Map<String, String> params,
			final CallBack callback) {
		// Sends a POST with no wait message and with the error dialog enabled, like the matching
		// sendGet.
		sendPost(link, params, null, callback, true);
	}

	/* post(控制错误对话框的显示) */
	public void sendPost(final String link, final Map<String, String> params,
			final CallBack callback, boolean showErrorDialog) {
		sendPost(link, params, null, callback, showErrorDialog);
	}

	/* 发起post请求(有等待对话框) */
	public void sendPost(final String link, final Map<String, String> params,
			final String waitMsg, final CallBack callback) {
		executeRequest(1, link, params, waitMsg, callback, true);
	}

	/* post(控制等待对话框和错误对话框的显示) */
	public void sendPost(String link, final Map<String, String> params,
			final String waitMsg, final CallBack callback,
			boolean showErrorDialog) {
		executeRequest(1, link, params, waitMsg, callback,
				showErrorDialog);
	}

	public void setNetWorkErrorLinstener(
			NetWorkErrorLinstener netWorkErrorLinstener) {
		this.netWorkErrorLinstener = netWorkErrorLinstener;
	}

}

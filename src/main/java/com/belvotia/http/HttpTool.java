/*
 * Sends a parameter map to a URL through HttpUtil.getData, either as a GET with a URL-encoded
 * query string or as a POST of name-value pairs, and returns the response text.
 */
package com.belvotia.http;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;

import java.util.HashMap;
import java.util.Map;

public class HttpTool {

	public static String get(String url, Map<String, String> params) {
		try {
			// The copy is needed because SplitJointStr takes a HashMap. An empty map gives an
			// empty query, so the bare URL is used. Any failure, such as a null value, returns "".
			String query = Util.SplitJointStr(new HashMap<String, String>(params));
			return HttpUtil.getData(query.isEmpty() ? url : url + "?" + query);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String post(String url, Map<String, String> params) {
		NameValuePair[] data = new NameValuePair[params.size()];
		int i = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			data[i++] = new NameValuePair(e.getKey(), e.getValue());
		}
		return HttpUtil.getData(url, data);
	}
}

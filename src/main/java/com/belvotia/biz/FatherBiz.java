/*
 * getString appends the query after a "?" to the API address and fetches it through HttpUtil. The
 * other methods each parse the whole answer again and throw JSONException when their key is
 * missing.
 */
package com.belvotia.biz;

import com.belvotia.floatwindow.net.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform's SDK API: GET with a query string; answers {"result":0|1,"list":[...],"msg":"..."}. */
public class FatherBiz {
    private static final String API = "https://api.gameplatform.example/sdk/api";

    public static String getString(String query, boolean flag) {
        return HttpUtil.getData(API + "?" + query);
    }

    public static int getResult(String answer) throws JSONException {
        return new JSONObject(answer).getInt("result");
    }

    public static String getResultList(String answer) throws JSONException {
        // Returns the list as JSON text, e.g. [1,2] gives "[1,2]".
        return new JSONObject(answer).getJSONArray("list").toString();
    }

    public static String getResultMsg(String answer) throws JSONException {
        return new JSONObject(answer).getString("msg");
    }
}

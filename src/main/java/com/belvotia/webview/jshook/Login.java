/*
 * Gives page script access to stored user accounts. getUserList returns every account from
 * UserAccountDao as a JSON string, while saves and deletes are not written here but are passed to
 * UserAccountReceiver's send methods.
 */
package com.belvotia.webview.jshook;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.belvotia.db.UserAccountDao;
import com.belvotia.util.JsonUtils;
import com.zhuanqianyouxi.qt.receiver.UserAccountReceiver;

/**
 * js调用安卓的注入接口
 */
public class Login {

    private Activity contextActivity;

    public Login (Activity context) {
        this.contextActivity = context;
    }

    /**
     * 获取列表用户
     */
    @JavascriptInterface
    public String getUserList(){
        // Reads through the stored activity on the bridge thread and serialises the whole list in
        // one call.
        return JsonUtils.toJson(UserAccountDao.queryAll(contextActivity));
    }

    /**
     * 保存/修改 用户数据
     * @param userName
     * @param password
     * @param userId
     */
    @JavascriptInterface
    public void saveOrUpdateUser(String userName,String password,int userId){
        UserAccountReceiver.sendSaveInfo2AllCpAndBox(contextActivity,userName,password,userId);
    }

    /**
     * 删除用户数据
     * @param userName
     */
    @JavascriptInterface
    public void deleteUserByName(String userName){
        UserAccountReceiver.sendDeleteInfo2AllCpAndBox(contextActivity,userName);
    }

}

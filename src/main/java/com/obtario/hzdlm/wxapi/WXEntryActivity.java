/*
 * Receives callbacks from the IWXAPI SDK. onCreate builds the API from an app id read from the
 * stored init-server JSON and hands it the launching intent, which calls back onReq or onResp. A
 * successful login response broadcasts its auth code in-process through WxLoginReceiver. Other
 * outcomes show a toast or close silently, and every callback ends by finishing the activity.
 */
package com.obtario.hzdlm.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.service.WxLoginReceiver;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
	 * 微信登录（授权）回调的响应类型
	 */
	public int WX_LOGIN = 1;
    private IWXAPI api;
    private BaseResp resp = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The default "" is used when nothing is stored; a failed parse yields a null bean.
	    InitSdkServerInfoBean gameResponse = JsonUtils.object((String) SPUtils.get(this,"key_init_server_info_json",""),InitSdkServerInfoBean.class);
	    // A null app id is passed when the bean or its getBl part is missing.
	    api = WXAPIFactory.createWXAPI(this, gameResponse==null||gameResponse.getBl()==null?null:gameResponse.getBl().getWx_appid() ,false);
        api.handleIntent(getIntent(), this);
    }

	@Override
    public void onReq(BaseReq req) {
		// Any incoming request is only shown as a toast before closing.
		Toast.makeText(getApplication(), req.toString(), Toast.LENGTH_SHORT).show();
        finish();
    }

	@Override
    public void onResp(BaseResp resp) {
		// Only a response type equal to WX_LOGIN (1) is treated as a login; every other type falls
		// into the share branch.
		if(resp.getType() == WX_LOGIN){
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The cast relies on the type check above having matched the login type.
				String code = ((SendAuth.Resp) resp).code;
                // A local broadcast keeps the code inside this app's process, where
                // WxLoginReceiver's intent carries it on.
                LocalBroadcastManager.getInstance(this).sendBroadcast(WxLoginReceiver.getInstallIntent(this,code));
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(getApplication(), "微信登录取消", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(getApplication(), "微信登录拒绝", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(getApplication(), "微信登录失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}else{
			// In the share branch only ERR_AUTH_DENIED shows a toast; the other codes close
			// without a message.
			System.out.println("------------分享回调------------");
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					finish();
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					//分享拒绝
					Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					finish();
					break;
			}
		}
		

    }
}

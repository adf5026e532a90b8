/*
 * Runs the phone-binding step of login as a dialog whose state lives entirely in static fields, so
 * only one instance is meaningful at a time. The code button validates the number, starts
 * listening for an SMS code, posts the number to Conet.login_bindphone on a worker thread and
 * starts a 60-second countdown that keeps the button disabled. The confirm button posts user,
 * phone and a six-digit code to Conet.login_bindphone_sure on another thread, and the shared
 * handler shows the server message for status 0 or completes login for status 1. The title image
 * skips binding, and any dismissal stops the SMS listener.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.VerificationCodeUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.net.URLDecoder;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog {
	
	private static Dialog mDialog;
	private static Activity mActivity;
    private static View.OnClickListener mListener;
    private static Button bind_phone_yanzheng;
    private static Button bind_phone_sure;
    private static String _responsegetcode;
    private static EditText phone_name_edit ;
    private static EditText bind_phone_yanzhengma;
    private static ImageView bind_phone_title;
    private static String msgstr;
    /**
     * Set only by the code button, so confirm uses the number entered when the code was requested,
     * not whatever the field holds when confirm is pressed.
     */
    private static String phoneNum;
    private static String yanzhengma;
    private static String username;
    /**
     * Written by both worker threads and read by the handler, so the 401 case shows the msg of
     * whichever response was parsed last.
     */
    static JSONObject _obj;
    private static String _response;
    /**
     * Static so the dismiss listener can reach it; each valid code request replaces it with a new
     * instance.
     */
    private static VerificationCodeUtils verificationCodeUtils;
	
    public static void onCreateInit(final Activity activity, final String userName) {
        mActivity = activity;
        username = userName;
        mDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
        mDialog.setContentView(Util.getResID(mActivity, "ledi_login_bind_phone", "layout"));
        // Runs on every dismissal, whether after success, skip or back, so SMS listening is
        // cancelled whichever way the dialog closes.
        mDialog.setOnDismissListener(MyOnDismissListener);
        
        bind_phone_yanzheng = (Button) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_yanzheng", "id"));
        bind_phone_sure = (Button) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_sure", "id"));
        phone_name_edit = (EditText) mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit", "id"));
        bind_phone_yanzhengma = (EditText) mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit_pass", "id"));
        bind_phone_title = (ImageView) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_title", "id"));
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == Util.getResID(mActivity, "bind_phone_title", "id")) {
                	Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                	Conet.userName = username;
                	Conet.phone = "";
                	Operate.sendLoginSuccessNotify();
                	mDialog.dismiss();
                }else if (v.getId() == Util.getResID(mActivity, "bind_phone_yanzheng", "id")) {
                	
                	phoneNum = phone_name_edit.getText().toString().trim();
                	// Validation happens before the button is disabled, so an empty or invalid
                	// number leaves the button usable and sends nothing.
                	if (StringUtils.isEmpty(phoneNum)) {
						Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
					}else if (!Util.isMobileNO(phoneNum)) {
						Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					}else {
						
						//防止用户连续点击
						bind_phone_yanzheng.setEnabled(false);
						
						verificationCodeUtils = new VerificationCodeUtils();
						verificationCodeUtils.getVerificationCode(mActivity, new VerificationCodeUtils.OnSMSReceiverListener() {
							
							@Override
							public void onSMSReceiver(final String code) {
								// Routed through handler so the field and toast are updated on the
								// handler's thread, whichever thread delivers the callback.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										if (!TextUtils.isEmpty(code)) {
											if(bind_phone_yanzhengma != null){
												bind_phone_yanzhengma.setText(""+code);
												// Listening is cancelled as soon as a non-empty code
												// has been filled in; an empty code leaves the
												// listener running.
												verificationCodeUtils.cancelGetVerificationCode(mActivity);
												Toast.makeText(mActivity, "获取验证码成功", Toast.LENGTH_SHORT).show();
											}
										}
										
										
									}
								});
							}
						});
						

						new Thread(new Runnable()
		    		    {
		    		        public void run()
		    		        {
		    		            try
		    		            {
		    		            	NameValuePair[] param = new NameValuePair[] {
		    	    						new NameValuePair("user",userName),
		    	    						new NameValuePair("oaid",Conet.oaid),
		    	    						new NameValuePair("phone",phoneNum),
		    	    				};
		    		            	// Sent with user, oaid and phone; a non-empty reply is parsed
		    		            	// and only status 0 is forwarded as message 401 so the handler
		    		            	// can toast the server msg, while other statuses give no
		    		            	// feedback.
		    		            	_responsegetcode = HttpUtil.getData(Conet.login_bindphone,  param);
		    		            	System.out.println("username:"+userName+",验证码接口："+_responsegetcode);
		    		            	if (_responsegetcode != null && !"".equals(_responsegetcode)) {
		    		            		_obj = new JSONObject(_responsegetcode);
		    		            		if (_obj.getString("status").equals("0")) {
		    		            			Message lMessage = Message.obtain();
		    		                        lMessage.what = 401;
		    		                        handler.sendMessage(lMessage);
		    		                    }
		    		                } else if ("".equals(_responsegetcode)) {
		    		                	handler.post(new Runnable() {
		    		                		public void run() {
		    		                			bind_phone_yanzheng.setText("获取验证码");
		    		                		}
		    		                	});
		    		                }
		    		            	
		    		            }
		    		            catch (Exception e)
		    		            {
		    		                e.printStackTrace();
		    		            }

		    		        }
		    		    }).start();
		    		// The toast and countdown start at once on the UI thread, whether or not the
		    		// request later succeeds.
		    		Toast.makeText(mActivity, "获取验证码中...", Toast.LENGTH_SHORT).show();
	            	// 60000 ms in total with 1000 ms ticks: the label shows millisUntilFinished /
	            	// 1000, for example 45500 ms shows 45, and onFinish restores the label and
	            	// re-enables the button.
	            	new CountDownTimer(60000, 1000) {
	    				@Override
	    				public void onTick(long millisUntilFinished) {
	    					
	    					bind_phone_yanzheng.setText("请等待" + millisUntilFinished / 1000);
	    				}

	    				@Override
	    				public void onFinish() {
	    					bind_phone_yanzheng.setText("获取验证码");
	    					bind_phone_yanzheng.setEnabled(true);
	    				}

	    			}.start();
					}
                	
                }else if(v.getId() == Util.getResID(mActivity, "bind_phone_sure", "id")){
                	yanzhengma = bind_phone_yanzhengma.getText().toString().trim();
                	
                	// userName is the value passed to onCreateInit; phoneNum is null or empty
                	// unless a code has been requested, and the static field keeps its value
                	// across dialogs.
                	if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(phoneNum)) {
                	     Toast.makeText(mActivity, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
                    }else if (Util.isMobileNO(phoneNum) && Util.checkUserName(userName) && yanzhengma.matches("\\d{6}")) {
                		
                		// Reached only when the phone passes Util.isMobileNO, the user name passes
                		// Util.checkUserName and the code is exactly six digits, so 123456 passes
                		// while 12345 or 12a456 goes to the format-error toast.
                		new Thread(new Runnable()
        		    		    {
        		    		        public void run()
        		    		        {
        		    		            try
        		    		            {
        		    		            	NameValuePair[] param = new NameValuePair[] {
        		    	    						new NameValuePair("user",userName),
        		    	    						new NameValuePair("phone",phoneNum),
        		    	    						new NameValuePair("code",yanzhengma),
        		    	    				};
        		    		            	 // Status 0 reuses message 401 to show the server msg
        		    		            	 // and status 1 sends 402 to finish login; any other
        		    		            	 // status or an exception sends nothing and leaves the
        		    		            	 // dialog open.
        		    		            	 _response = HttpUtil.getData(Conet.login_bindphone_sure, param);
        		    		            	 
        		    		            	 System.out.println("手机绑定接口："+_response);
        		    		            	 if (_response != null && !"".equals( _response)) {
        		    		                     // Also stored in _obj because the handler's 401 case
        		    		                     // reads the msg from there.
        		    		                     JSONObject obj = _obj = new JSONObject(_response);
        		    		                     if (obj.getString("status").equals("0")) {
        		    		                     	 
        		    		                         Message lMessage = Message.obtain();
        		    		                         lMessage.what = 401;
        		    		                         handler.sendMessage(lMessage);
        		    		                         
        		    		                     }else if (obj.getString("status").equals("1")) {
        		    		                    	Message lMessage = Message.obtain();
      		    		                            lMessage.what = 402;
      		    		                            handler.sendMessage(lMessage);
      		    		                            
        											}
        		    		                } 
        		    		                 
        		    		            }
        		    		            catch (Exception e)
        		    		            {}

        		    		        }
        		    		    }).start();
					}else{
						Toast.makeText(mActivity, "有信息格式错误！", Toast.LENGTH_SHORT).show();
					}
                }

            }
        };

        bind_phone_title.setOnClickListener(mListener);
        bind_phone_yanzheng.setOnClickListener(mListener);
        bind_phone_sure.setOnClickListener(mListener);
        
        mDialog.show();
    }
    
    /**
     * Created when the class loads, using the default constructor, so it dispatches on the looper
     * of the thread that first initializes this class.
     */
    public static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	
              switch (msg.what) {
				case 401:
					try {
						// The single-argument URLDecoder.decode uses the platform default charset
						// to turn the encoded msg back into text.
						Toast.makeText(mActivity, URLDecoder.decode(_obj.getString("msg")), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 402:
					// The number that was sent with the code and bind requests becomes the stored
					// phone for the logged-in user.
					if(phoneNum != null){
						Conet.phone = phoneNum;
					}
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                	Conet.userName = username;
                	Operate.sendLoginSuccessNotify();
                	bind_phone_yanzheng.setText("获取验证码");
                	mDialog.dismiss();
					break;
				default:
					break;
				}
        }
};

/**
 * A static initializer that onCreateInit attaches to each new dialog, so one listener instance
 * serves every dialog this class creates.
 */
private static DialogInterface.OnDismissListener MyOnDismissListener = new DialogInterface.OnDismissListener() {
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (verificationCodeUtils != null) {
			verificationCodeUtils.cancelGetVerificationCode(mActivity);
		}
		verificationCodeUtils = null;
	}
};
}

/*
 * Runs a timed sequence of popup dialogs over one game Activity, driven by a list fetched from a
 * server. initAdDialog loads per-user show flags from preferences and starts getPopupTime, which
 * fetches and sorts the list, drops items the history request says were already reached, then
 * calls startTimeTask on the UI thread. startTimeTask waits on a worker thread until the head item
 * is due and hands its type to showAdDialog. Dismissing a dialog calls nextTask, which pops the
 * head and schedules the next item. The lifecycle methods pass pause, resume and destroy to the
 * dialogs, hold back a show while paused, and stop the wait loop.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.belvotia.bean.AdResult;
import com.belvotia.bean.AdWindowHistory;
import com.belvotia.bean.AdWindowTime;
import com.belvotia.bean.AdWindowTimeItem;
import com.belvotia.http.HttpTool;
import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdWindowShowManger {
	
	/**
	 * Per-type show flags. initAdDialog replaces them with stored preferences, and the ignore
	 * listener turns them off.
	 */
	private boolean isShowDialogType1 = false;
	private boolean isShowDialogType2 = false;
	private boolean isShowDialogType3 = true;

	private final String window_dialog_url1 = "http://m.popup-host.example/sdk_popup/red_popup";
	private final String window_dialog_url2 = "http://m.popup-host.example/sdk_popup/recharge";

	private String window_dialog_url3 = "http://m.popup-host.example/sdk_popup/invi";


	private final String window_time = "http://api.popup-host.example/sdk_popup/popup_time";
	private final String window_history = "http://api.popup-host.example/sdk_popup/checkUserByStage";
	private final String window_red_pop = "http://api.popup-host.example/sdk_popup/red_popup";

	private final String window_get_user_1 = "http://api.popup-host.example/sdk_popup/invi";
	private final String window_get_user_2 = "http://api.popup-host.example/sdk_popup/invi2";
	private final String window_get_user_3 = "http://api.popup-host.example/sdk_popup/invi3";
	private final String window_get_user_4 = "http://api.popup-host.example/sdk_popup/invi4";
	private final String window_get_user_5 = "http://api.popup-host.example/sdk_popup/invi5";

	private final String window_recharge = "http://api.popup-host.example/sdk_popup/recharge";
	//游戏Activity的对象
	private Activity gameActivity;
	//后台获取的列表对象
	private List<AdWindowTimeItem> adWindowTimeItems = null;
	
	/**
	 * Time offset of the last item reached, so each wait is the gap since the previous item rather
	 * than a full delay.
	 */
	private int useTime;

	
	/**
	 * Set once by onAdsDestroy. Every wait loop checks it before and after each sleep and exits,
	 * so no dialog is shown after destroy.
	 */
	private boolean isStopAd;
	
	/**
	 * While true, showAdDialog does not show anything and stores the type for onAdsResume to
	 * replay.
	 */
	private boolean onPause;
	
	private AdWindowRedPopupUtils adDialog1;
	private AdWindowinviUtils adDialog2;
	private AdWindowinviUtils adDialog3;

    /**
     * Passed unchanged to every dialog's init and show calls.
     */
    private int second = 10;

    /**
     * initAdDialog rebuilds these from the uid current at that call, so each user's flags are
     * stored under their own preference keys.
     */
    private String key1 = "canShow1" + Conet.uid;
    private String key2 = "canShow1" + Conet.uid;
    private String key3 = "canShow1" + Conet.uid;

	public AdWindowShowManger(Activity activity){
		gameActivity = activity;

	}

	/**
	 * Must run after Conet.uid and Conet.gid are set, because the keys and the invite page address
	 * are built from them here.
	 */
	public void initAdDialog() {
		System.out.println("initAdDialog1");
        key1 = "canShow1" + Conet.uid;
        key2 = "canShow2" + Conet.uid;
        key3 = "canShow3" + Conet.uid;
        window_dialog_url3 = "http://m.popup-host.example/sdk_popup/invi?game_id=" + Conet.gid;
        System.out.println("initAdDialog1 gid="+Conet.gid);

        // Defaults to true, so a type stays enabled until its dialog's ignore option has been
        // checked once.
        isShowDialogType1 = (boolean) SPUtils.get(gameActivity, key1, true);
        isShowDialogType2 = (boolean) SPUtils.get(gameActivity, key2, true);
        isShowDialogType3 = (boolean) SPUtils.get(gameActivity, key3, true);
        System.out.println("initAdDialog1"+isShowDialogType1);
        System.out.println("initAdDialog1"+isShowDialogType2);
        System.out.println("initAdDialog1"+isShowDialogType3);
        // Only the recharge dialog is built in advance. The other two are rebuilt on every show.
        if (isShowDialogType2){
            adDialog2 = new AdWindowinviUtils();
            adDialog2.initDialog(gameActivity, window_dialog_url2, dismissListener, checkWindowDialogCheckIgnoreListener, second);
            adDialog2.setType(2);
        }
		//获取弹窗时间配置并开始计时
		getPopupTime();
	}

	/**
	 * Each matching type builds or shows its dialog and then fires its report request. A type
	 * whose flag is off does nothing.
	 */
	public void showAdDialog(int type){
        if (onPause){
            saveTypeData(type);
            return;
        }
        // Clears any deferred type so onAdsResume will not show it a second time.
        saveTypeData(0);
        System.out.println("show======" + type);
		if (isShowDialogType1 && type == 1) {
            adDialog1 = new AdWindowRedPopupUtils();
            adDialog1.initDialog(gameActivity, dismissListener, checkWindowDialogCheckIgnoreListener, second);
			adDialog1.showDialog(gameActivity, dismissListener, second);
			setRedPopup();
		}
		if (isShowDialogType2 && type == 2){
		    adDialog2.showDialog(gameActivity,window_dialog_url2,dismissListener,checkWindowDialogCheckIgnoreListener,second);
		    recharge();
		}
		if (isShowDialogType3 && type == 3){
            adDialog3 = new AdWindowinviUtils();
            adDialog3.initDialog(gameActivity, window_dialog_url3, dismissListener, checkWindowDialogCheckIgnoreListener, second);
            adDialog3.setType(3);
            // Reads the head of the list, which is still the item that triggered this show,
            // because nextTask only removes it on dismiss.
            AdWindowTimeItem adWindowTimeItem = adWindowTimeItems.get(0);
            if (adWindowTimeItem == null){
                return;
            }

            int getUserUrlId = adWindowTimeItem.getId();
            String  getUserUrl;
            // Ids 2 to 6 select invi through invi5, in that order. Any other id leaves an empty
            // address.
            switch (getUserUrlId){
                case 2:
                    getUserUrl = window_get_user_1;
                    break;
                case 3:
                    getUserUrl = window_get_user_2;
                    break;
                case 4:
                    getUserUrl = window_get_user_3;
                    break;
                case 5:
                    getUserUrl = window_get_user_4;
                    break;
                case 6:
                    getUserUrl = window_get_user_5;
                    break;
                default:
                    getUserUrl = "";
                    break;
            }
            adDialog3.showDialog(gameActivity,window_dialog_url3,dismissListener,checkWindowDialogCheckIgnoreListener,second);

            InviteFriends(getUserUrl);
	    }

	}

	/**
	 * Type deferred while paused. Zero means nothing is pending.
	 */
	private int savedType;

	private void saveTypeData(int type){
	    savedType = type;
    }

	/**
	 * Ignores calls for any Activity other than the one given to the constructor. It clears the
	 * pause before replaying, so showAdDialog does not defer the type again.
	 */
	public void onAdsResume(Activity activity){
		if (activity != gameActivity) {
			System.out.println("调用resume的activity与初始化的不同");
			return;
		}
		if (adDialog2 != null) {
			adDialog2.onResume();
		}
		if (adDialog3 != null) {
			adDialog3.onResume();
		}
        onPause = false;
        if(savedType != 0){
            showAdDialog(savedType);
        }

	}
	
	/**
	 * Only the recharge and invite dialogs receive pause and resume. The red popup dialog is only
	 * destroyed.
	 */
	public void onAdsPause(Activity activity){
		if (activity != gameActivity) {
			System.out.println("调用pause的activity与初始化的不同");
			return;
		}
		if (adDialog2 != null) {
			adDialog2.onPause();
		}
		if (adDialog3 != null) {
			adDialog3.onPause();
		}
		onPause = true;
	}
	
	
	/**
	 * Nothing restarts the timer after this, so the manager cannot be used again after destroy.
	 */
	public void onAdsDestroy(Activity activity){
		if (activity != gameActivity) {
			System.out.println("调用destroy的activity与初始化的不同");
			return;
		}

		if (adDialog1 != null){
			adDialog1.onDestroy();
		}

		if (adDialog2 != null){
			adDialog2.onDestroy();
		}
		if (adDialog3 != null){
			adDialog3.onDestroy();
		}
		isStopAd = true;
	}
	
	/**
	 * Network calls run on a new thread. Any empty or unparsable time response ends the chain
	 * before a timer starts.
	 */
	private void getPopupTime(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String result = HttpTool.get(window_time, params);
				if (result == null || "".equals(result)) {
					return;
				}
				AdWindowTime adWindowTime = JsonUtils.object(result, AdWindowTime.class);
				if (adWindowTime == null) {
					System.out.println("ad参数为空1");
					return;
				}
				
				adWindowTimeItems = adWindowTime.getData();
				
				if (adWindowTimeItems == null || adWindowTimeItems.size() == 0) {
					System.out.println("ad参数为空11");
					return;
				}
				
				// Order comes from AdWindowTimeItem's own compareTo. The wait logic assumes the
				// list ends up in increasing time.
				sort(adWindowTimeItems);

				// Debug mode replaces the server times with 1000, 2000, 3000 and so on, so items
				// come one second apart.
				if (Conet.isDebug) {

					for (int i = 0; i < adWindowTimeItems.size(); ++i) {
						adWindowTimeItems.get(i).setTime((i+1)*1000);
						System.out.println(adWindowTimeItems.get(i).getTime());
					}
				}

				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("uid", Conet.uid);
				String result1 = HttpTool.post(window_history, params1);
				if (result1 != null && !"".equals(result1)) {

					AdWindowHistory adWindowHistory = JsonUtils.object(result1, AdWindowHistory.class);
					if (adWindowHistory != null && adWindowHistory.getData() != null && adWindowHistory.getData().getData() != null) {
						Integer num = adWindowHistory.getData().getData().get("rid");
						if (num == null) {
							num = 0;
						}

						// The history request's rid, from 1 to 7, drops that many items from the
						// head. For example, with times 1000, 3000 and 6000 and rid 2, useTime
						// becomes 3000 and the 6000 item then waits 3000.
						if (num != null && num.intValue() > 0 && num.intValue() < 8) {
							for (int i = 0; i < num.intValue(); ++i) {
								if (adWindowTimeItems.size() <=0 || adWindowTimeItems.get(0) == null) {
									continue;
								}
								int currentDelTime = adWindowTimeItems.get(0).getTime()-useTime;
								useTime = useTime + currentDelTime;
								adWindowTimeItems.remove(0);
							}
						}
					}
				}
				try {
					// startTimeTask starts on the UI thread, the same thread the dismiss listener
					// calls nextTask from.
					gameActivity.runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							startTimeTask();
						}
					});
				} catch (Exception e) {
					System.out.println("start任务失败1");
				}
            }
        }).start();
	}
	
	/**
	 * Shared by every dialog. Each dismissal moves the schedule on by one item.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			nextTask();
		}
	};
    /**
     * Turns a type off for this session and stores false under that user's key, so initAdDialog
     * keeps it off after a restart.
     */
    private CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener = new CheckWindowDialogCheckIgnoreListener() {
        @Override
        public void onChecked(int type) {
            switch (type) {
                case 1:
                    isShowDialogType1 = false;
                    SPUtils.put(gameActivity, key1, false);
                    break;
                case 2:
                    isShowDialogType2 = false;
                    SPUtils.put(gameActivity, key2, false);
                    break;
                case 3:
                    isShowDialogType3 = false;
                    SPUtils.put(gameActivity, key3, false);
                    break;
                default:
                    break;
            }
        }
    };
	
	/**
	 * Removes the finished head item. It starts a new timer only if items remain, so an empty list
	 * ends the schedule.
	 */
	private void nextTask(){

		if(adWindowTimeItems != null && adWindowTimeItems.size() > 0){
			adWindowTimeItems.remove(0);
			if (adWindowTimeItems.size() > 0) {
				startTimeTask();
			}
		}
		
	}

    private void startTimeTask(){

        if(adWindowTimeItems == null || adWindowTimeItems.size() == 0){
            return;
        }
        final AdWindowTimeItem adWindowTimeItem = adWindowTimeItems.get(0);
        // Type 2 items are never timed here and are popped at once.
        if(adWindowTimeItem.getType() == 2){
            //跳过充值
            nextTask();
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The item's time is treated as an absolute offset. Times 3000 then 5000 give
                // waits of 3000 and then 2000.
                int currentDelTime = adWindowTimeItem.getTime()-useTime;
                useTime = useTime + currentDelTime;

                while (!isStopAd) {

                    // Less than 100 ms left counts as due. A negative gap fires at once.
                    if(currentDelTime<100){
                        if(isStopAd){
                            break;
                        }
                        // The flag is checked again on the UI thread, because the ignore option
                        // may have been checked during the wait. A disabled item is skipped, but a
                        // disabled type 1 is still reported.
                        gameActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                int type = adWindowTimeItem.getType();
                                //判断当前是否显示，
                                if (type == 1 && !isShowDialogType1) {
                                    nextTask();
                                    setRedPopup();
                                    return;
                                }
                                if (type == 2 && !isShowDialogType2) {
                                    nextTask();
                                    return;
                                }
                                if (type == 3 && !isShowDialogType3) {
                                    nextTask();
                                    return;
                                }
                                showAdDialog(type);
                            }
                        });
                        break;
                    }
                    // Sleeps in steps of at most one second so a destroy is noticed quickly. A gap
                    // of 2500 sleeps 1000, 1000 and then 500.
                    int delta = 1000;
                    if(currentDelTime < 1000){
                        delta = currentDelTime;
                    }
                    if(isStopAd){
                        break;
                    }
                    try {
                        Thread.sleep(delta);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(isStopAd){
                        break;
                    }
                    currentDelTime = currentDelTime - delta;
                }
            }
        };

        new Thread(runnable).start();
    }

	/**
	 * 上报红包弹窗
	 */
	private void setRedPopup(){
		// Sends uid and game_id on a new thread. Only a parsed code of 1 is logged, and every
		// other outcome is ignored.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Conet.uid);
				params.put("game_id", Conet.gid);
				String result = HttpTool.post(window_red_pop, params);
				if (result == null || "".equals(result)) {
					return;
				}
				
				AdResult adResult = JsonUtils.object(result, AdResult.class);
				if(adResult != null && adResult.getCode() == 1){
					System.out.println(adResult.getMsg() + " it is fail");				
				}
			}
		}).start();
			
	}
	
	
	/**
	 * Lists with fewer than two items are left unsorted.
	 */
	private void sort(List<AdWindowTimeItem> list){
		if (list == null || list.size() == 0 || list.size() == 1) {
			return;
		}
		Collections.sort(list);
	}

	/**
	 * 进行获取好友
	 */
	private void InviteFriends(final String url){
		// The url may be the empty string from showAdDialog's id switch. Otherwise it works like
		// setRedPopup.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Conet.uid);
				params.put("game_id", Conet.gid);
				String result = HttpTool.post(url, params);
				if (result == null || "".equals(result)) {
					return;
				}			
				AdResult adResult = JsonUtils.object(result, AdResult.class);
				if(adResult != null && adResult.getCode() ==1){
					System.out.println(adResult.getMsg() + " it is fail");			
				}
			}

		}).start();

	}
	/**
	 * 调用充值弹窗接口
	 */
	private void recharge(){
		// Called each time the recharge dialog is shown. It works like setRedPopup against the
		// recharge endpoint.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Conet.uid);
				params.put("game_id", Conet.gid);
				String result = HttpTool.post(window_recharge, params);
				if (result == null || "".equals(result)) {
					return;
				}
				AdResult adResult = JsonUtils.object(result, AdResult.class);
				if(adResult != null && adResult.getCode() ==1){
					System.out.println(adResult.getMsg() + " it is fail");					
				}
			}
		}).start();

	}


}

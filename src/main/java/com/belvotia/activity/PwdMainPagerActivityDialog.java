/*
 * Shows a dialog with two pages in a pager: page 0 is the view from RetrievePasswordNew and page 1
 * the view from RetrieveAccount, and both objects are given this dialog. onCreate sets the layout
 * and calls init, which wires the two tab buttons and the image button, loads the preference files
 * through setUpView, and then builds the pager adapter. The activity and the preference handles
 * are static, so each new dialog replaces the activity that the static helpers use. clear works
 * only after setUpView has run, and sp_put and sp_get only after a constructor.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvotia.adapter.MyPagerAdapter;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.belvotia.view.CustomViewPager;

import java.util.ArrayList;

public class PwdMainPagerActivityDialog extends Dialog implements View.OnClickListener {

    /**
     * Static and overwritten by every constructor, because the static helpers sp_put, sp_get and
     * the color lookups all reach the activity through it.
     */
    private static Activity mActivity;
    private static SharedPreferences sp;
    private LinearLayout linear1;
    private CustomViewPager mViewPager;
    private ArrayList<View> fragmentList;
    private Button registerButtonUser, c1wanButton;
    LinearLayout ledi_c1_ll;
    ImageView ledi_c1_iv;

    /**
     * Records the tab last chosen in onClick, 0 for the first page and 1 for the second. It starts
     * at 1 and only onClick changes it.
     */
    public int index = 1;
    public static SharedPreferences pfUser, pfData;
    private GameInforBiz biz;

    private View pwdView, acView;

    WindowManager wm1;
    Display display;

    public PwdMainPagerActivityDialog(Activity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and views are looked up by name through Util.getResID, with a type string such
        // as "layout" or "id", instead of through compiled constants.
        setContentView(Util.getResID(mActivity, "ledi_mainpager_pwd", "layout"));
        setCanceledOnTouchOutside(false);
        wm1 = mActivity.getWindowManager();
        display = wm1.getDefaultDisplay();
        init();

    }

    private void init() {
        linear1 = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_linear_pwd", "id"));
        mViewPager = (CustomViewPager) findViewById(Util.getResID(mActivity, "ledi_mainpager_viewPager_pwd", "id"));

        c1wanButton = (Button) findViewById(Util.getResID(mActivity, "ledi_c1_btn", "id"));
        c1wanButton.setOnClickListener(this);
        ledi_c1_ll = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_c1_ll", "id"));

        registerButtonUser = (Button) findViewById(Util.getResID(mActivity, "zhuce_btn_user", "id"));
        registerButtonUser.setOnClickListener(this);
        ledi_c1_iv = (ImageView) findViewById(Util.getResID(mActivity, "ledi_c1_iv", "id"));
        ledi_c1_iv.setOnClickListener(this);

        // setUpView runs before the page objects are created, so the preferences and Util.init are
        // already set up when RetrievePasswordNew and RetrieveAccount are constructed.
        setUpView();

        pwdView = new RetrievePasswordNew(mActivity, this).getView();
        acView = new RetrieveAccount(mActivity, this).getView();

        // The order of this list sets the page numbers, and onClick depends on it:
        // setCurrentItem(0) shows pwdView and setCurrentItem(1) shows acView.
        fragmentList = new ArrayList<View>();
        fragmentList.add(pwdView);
        fragmentList.add(acView);
        mViewPager.setAdapter(new MyPagerAdapter(fragmentList));

    }

    private void getSize() {
        // The listener removes itself on its first callback, so its body runs once, after the
        // button has been laid out and its size can be read.
        ViewTreeObserver vto = registerButtonUser.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older releases
                // only have the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    registerButtonUser.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    registerButtonUser.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int height = registerButtonUser.getHeight();
                float h = registerButtonUser.getPaint().getTextSize();
                int d = Util.dip2px(mActivity, 45);

            }

        });
    }

    public void setUpView() {
        // Opens two private preference files. pfUser is handed to Util.init and is what clear()
        // wipes.
        pfUser = mActivity.getSharedPreferences("userInfor.xml", mActivity.MODE_PRIVATE);
        pfData = mActivity.getSharedPreferences("loadDate.xml", mActivity.MODE_PRIVATE);
        // Falls back to 0 when loadDate.xml has no "isFirstIndex" entry yet.
        Conet.isFirstIndex = pfData.getInt("isFirstIndex", 0);
        biz = new GameInforBiz();
        Util.init(pfUser, mActivity);

    }

    /**
     * pfUser is assigned only in setUpView, so calling this before any dialog has run onCreate
     * throws a NullPointerException.
     */
    public static void clear() {
        SharedPreferences.Editor ed = pfUser.edit();
        ed.clear();
        ed.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the optional return-to-game listener before dismissing. Returning false
        // leaves every key event, back included, unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Operate.onBack2GameLinstener != null) {
                Operate.onBack2GameLinstener.onBack2Game();
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are resolved by name at runtime rather than being constants, so a switch can't
        // be used and each branch looks its id up again.
        if (id == Util.getResID(mActivity, "zhuce_btn_user", "id")) {
            mViewPager.setCurrentItem(0);
            index = 0;
            // The selected tab's button gets one color and the other tab gets the second color,
            // which keeps the look in step with the page shown.
            registerButtonUser.setBackgroundColor(Color.parseColor("#FAF9F4"));
            c1wanButton.setBackgroundColor(Color.parseColor("#E9E9E9"));
            ledi_c1_ll.setBackgroundColor(Color.parseColor("#E9E9E9"));
        } else if (id == Util.getResID(mActivity, "ledi_c1_btn", "id")) {
            mViewPager.setCurrentItem(1);
            index = 1;
            registerButtonUser.setBackgroundColor(Color.parseColor("#E9E9E9"));
            c1wanButton.setBackgroundColor(Color.parseColor("#FAF9F4"));
            ledi_c1_ll.setBackgroundColor(Color.parseColor("#FAF9F4"));
        } else if (id == (Util.getResID(mActivity, "ledi_c1_iv", "id"))) {

            // The image opens the login dialog first and then closes this one.
            UtilOthers.openLoginDialog(mActivity);
            this.dismiss();

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs every time the dialog stops, including after the dismiss calls in onKeyDown and
        // onClick.
        RegisterUser.rembers = 0;
    }

    /**
     * Writes one value to the "pwd" preference file, picking the typed setter from the runtime
     * class of object. A null or any type other than String, Integer, Long, Boolean or Float
     * returns before commit, so nothing is written.
     */
    public static void sp_put(String key, Object object) {
        sp = mActivity.getSharedPreferences("pwd", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            return;
        }
        editor.commit();
    }

    /**
     * The runtime type of defaultObject chooses the getter, so sp_get("k", 0) reads an int and
     * returns an Integer. A null or unsupported default returns null without reading.
     */
    public static Object sp_get(String key, Object defaultObject) {
        sp = mActivity.getSharedPreferences("pwd", Activity.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return null;
    }


}

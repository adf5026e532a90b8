/*
 * Adapts the exit dialog's game list to list rows. getView inflates a fresh row for each call,
 * fills in the name and discount, and starts an icon download whose bitmap is set later on the
 * main thread.
 */
package com.belvotia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.bean.QuitGame;
import com.belvotia.util.ImageUtil;
import com.belvotia.util.Util;

import java.util.ArrayList;

/** The exit dialog's games: icon, name and discount per item. */
public class QuitGameAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final ArrayList<QuitGame> list;

    public QuitGameAdapter(Activity activity, ArrayList<QuitGame> list) {
        mActivity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Passing parent with false gives the row its layout parameters
        // without attaching it.
        View view = LayoutInflater.from(mActivity).inflate(Util.getResID(mActivity, "ledi_quit_item", "layout"), parent, false);
        QuitGame game = list.get(position);
        ((TextView) view.findViewById(Util.getResID(mActivity, "ledi_quit_item_name", "id"))).setText(game.getName());
        ((TextView) view.findViewById(Util.getResID(mActivity, "ledi_quit_item_discount", "id"))).setText(game.getDiscount());
        // Every getView call starts a new download, including for rows scrolled back into view.
        loadIcon((ImageView) view.findViewById(Util.getResID(mActivity, "ledi_quit_item_icon", "id")), game.getIcon());
        return view;
    }

    /** Fetches the icon on a worker thread and sets it on the main thread. */
    private void loadIcon(final ImageView icon, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtil.returnBitmap(url);
                // A null bitmap leaves the icon as the layout set it.
                if (bitmap != null) {
                    // Views may only change on the main thread, so the bitmap is handed back
                    // there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}

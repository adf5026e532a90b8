/*
 * Serves a fixed list of views as pager pages. instantiateItem attaches the view at the given
 * position and returns that same view as the page key, so isViewFromObject compares by identity
 * and destroyItem detaches it.
 */
package com.belvotia.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** The pager's pages are the given views, in list order. */
public class MyPagerAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    public MyPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

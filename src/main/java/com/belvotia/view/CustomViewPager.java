/*
 * A ViewPager subclass that adds only the two standard constructors, so it acts as a plain
 * ViewPager that can be built in code or inflated from XML.
 */
package com.belvotia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The recovery dialog's pager (layout ledi_mainpager_pwd). */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

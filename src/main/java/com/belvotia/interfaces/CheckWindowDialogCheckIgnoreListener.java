package com.belvotia.interfaces;

/** "不再提示" checked on a popup of the given type. */
public interface CheckWindowDialogCheckIgnoreListener {
	void onChecked(int type);
}

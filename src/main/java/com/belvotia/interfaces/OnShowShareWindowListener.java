/*
 * Callback that opens a share-target choice; AdWindowinviUtils implements it.
 */
package com.belvotia.interfaces;

public interface OnShowShareWindowListener {
	void onShowShareWindow();
}

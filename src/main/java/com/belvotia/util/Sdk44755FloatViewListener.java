/*
 * A one-method callback interface whose method takes no arguments and returns nothing.
 */
package com.belvotia.util;

public interface Sdk44755FloatViewListener {
	void onChangeAccountButtonClicked();
}

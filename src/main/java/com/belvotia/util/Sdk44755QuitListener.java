/*
 * A single callback interface whose one method receives a boolean and returns nothing.
 */
package com.belvotia.util;

public interface Sdk44755QuitListener {
	void onQuickNotify(boolean quit);
}

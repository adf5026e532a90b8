/*
 * Game-supplied callback that Operate.init stores as switchGameServerListener.
 */
package com.belvotia.interfaces;

public interface OnSwitchGameServerListener {
	void switchGameServerListener();
}

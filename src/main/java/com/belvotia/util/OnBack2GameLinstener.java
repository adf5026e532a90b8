/*
 * Single callback that Operate keeps in its static onBack2GameLinstener field.
 */
package com.belvotia.util;

public interface OnBack2GameLinstener {
	void onBack2Game();
}

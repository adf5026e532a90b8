/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.belvotia.interfaces;

public interface WebClickCloseListener {
}

/*
 * Callback that receives a parameter object and a result in a single call.
 */
package com.norvefen.lib;

public interface DualResultCallback<P, R> {
	void onResult(P param, R result);
}

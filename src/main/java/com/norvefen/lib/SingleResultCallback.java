package com.norvefen.lib;

import android.support.annotation.Nullable;

/**
 * Callback that receives a single, possibly null, result.
 * 
 * @param <P> Parameter object of this callback.
 */
public interface SingleResultCallback<P> {
	/**
	 * Implementations must accept null data.
	 */
	void onResult(@Nullable P data);
}

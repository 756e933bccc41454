/*
 * Single-method callback that receives a boolean, a typed value and a string.
 */
package com.taltetro.cloud;

public interface AsyncCompleteBlock<T> {
	public void onComplete(boolean on, T object, String result);
}

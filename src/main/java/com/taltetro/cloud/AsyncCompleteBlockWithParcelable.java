/*
 * Same three-argument callback, but also Parcelable, so an implementation can be placed in a
 * Bundle or Intent.
 */
package com.taltetro.cloud;

import android.os.Parcelable;

public interface AsyncCompleteBlockWithParcelable<T> extends Parcelable {
	public void onComplete(boolean on, T arg1, String arg2);
}

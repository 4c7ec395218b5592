/*
 * Stand-in for the IM SDK's class loader injector, which loads the IM service's dex from the
 * app's assets. Here the service classes are built into the app, so there is nothing to inject.
 */
package com.tencent.teg.inject;

import android.content.Context;

public class ClassLoaderInjector {
	public static boolean injectWithAssets(Context context) {
		return true;
	}
}

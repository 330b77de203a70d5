/*
 * Stand-in for the ShareSDK sharing library (cn.sharesdk), an outside SDK that no package registry
 * serves. It keeps only the call the app makes; there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

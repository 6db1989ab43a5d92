// Stand-in for the charge-log service: writes each command to the Android log.
package com.n0stop.n0base;

import android.app.Activity;
import android.util.Log;

public class N0Base {
	public static void runCharge(Activity activity, String command) {
		Log.i("N0Base", command);
	}
}

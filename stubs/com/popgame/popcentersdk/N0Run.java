// Stand-in for the game-center SDK: writes the channel it was started with to the Android log.
package com.popgame.popcentersdk;

import android.app.Activity;
import android.util.Log;

public class N0Run {
	public static void ngamerun(Activity activity, String channel) {
		Log.i("N0Run", channel);
	}
}

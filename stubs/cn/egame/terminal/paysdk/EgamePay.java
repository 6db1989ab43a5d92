// Stand-in for the billing SDK: nothing can be paid here, so a confirmed payment fails.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

public class EgamePay {
	public static final int ERR_UNPAID = -1;

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener) {
		ask(activity, "Buy " + params.get("toolsAlias") + "?", "Confirm",
				(d, w) -> listener.payFailed(params, ERR_UNPAID), (d, w) -> listener.payCancel(params));
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		ask(activity, "Quit the game?", "Exit", (d, w) -> listener.exit(), (d, w) -> listener.cancel());
	}

	public static void moreGame(Activity activity) {
		Toast.makeText(activity, "More games", Toast.LENGTH_SHORT).show();
	}

	private static void ask(Activity activity, String message, String yes, OnClickListener ok, OnClickListener cancel) {
		Log.i("EgamePay", message);
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(yes, ok)
				.setNegativeButton("Cancel", cancel).show();
	}
}

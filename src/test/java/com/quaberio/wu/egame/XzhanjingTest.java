/*
 * Runs the xzhanjing activity under Robolectric and checks it through what the stubbed SDKs log,
 * toast and show in dialogs. Each test builds a fresh activity with start() and drives it by
 * direct calls or key events. It then idles the main looper so posted work and button clicks
 * finish before the asserts. Payment and exit both wait on a confirm dialog, so dialogAfter waits
 * for a dialog newer than the last one before it is clicked.
 */
package com.quaberio.wu.egame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XzhanjingTest.PaidEgamePay.class)
public class XzhanjingTest {
	/** Lets a test, and only a test, have the billing stand-in answer paid. */
	@Implements(EgamePay.class)
	public static class PaidEgamePay {
		static boolean paid;

		@Implementation
		protected static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
			// When paid is set, the listener is called at once and no dialog appears; otherwise
			// Real runs EgamePay's own pay, which shows the confirm dialog.
			if (paid) {
				listener.paySuccess(params);
			} else {
				reflector(Real.class).pay(activity, params, listener);
			}
		}

		@ForType(EgamePay.class)
		interface Real {
			@Static
			@Direct
			void pay(Activity activity, Map<String, String> params, EgamePayListener listener);
		}
	}

	/**
	 * Each purchase's charge command to N0Base appends the tool alias, the amount and a status to
	 * this prefix: 0 when it failed, 1 when it was paid.
	 */
	private static final String LOG = "payctrl:paylog?args=cid:YOUR_CHANNEL_ID##gamever:1.0.0##imei:null##androidid:null##chargepoint:";

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** Idles the main looper until an alert dialog newer than {@code old} shows. */
	private static AlertDialog dialogAfter(AlertDialog old) throws InterruptedException {
		// Gives up after 200 rounds of idle plus a 10 ms sleep, about two seconds, and leaves the
		// assertions to fail. Passing null waits for the test's first dialog.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == old; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(old, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static xzhanjing start() {
		return Robolectric.buildActivity(xzhanjing.class).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startsWithChannelAndMemoryAndNoDialog() throws Exception {
		xzhanjing activity = start();
		for (int i = 0; i < 20; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertSame(activity, xzhanjing.rtnActivity());
		assertEquals(List.of("YOUR_CHANNEL_ID"), logs("N0Run"));
		// The first line reads like "MemTotal: 2048000 kB", so field 1 divided by 1024 gives 2000
		// MB. The activity must log the same integer-divided value, and the read needs a Linux
		// host.
		long mb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]) / 1024;
		assertEquals(List.of("" + mb), logs("getTotalMemory"));
		// CheckMem 1 is expected exactly below 1024 MB: at 1000 MB it is logged, at 2000 MB it is
		// not.
		assertEquals(mb < 1024, logs("game").contains("CheckMem 1"));
	}

	@Test
	public void buysAnItemConfirmedPaidOrCancelled() throws Exception {
		xzhanjing activity = start();
		activity.orderX(5);
		// Item 5 maps to alias TOOL8 with amount 100; item 0 below maps to TOOL5 with amount 200.
		AlertDialog pay = dialogAfter(null);
		assertEquals("Buy TOOL8?", shadowOf(pay).getMessage());
		click(pay, DialogInterface.BUTTON_POSITIVE);
		assertEquals("购买失败 ERR_CODE:" + EgamePay.ERR_UNPAID, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("sendPaycode -1"), logs("game"));
		assertEquals(List.of(LOG + "TOOL8##amount:100##status:0&delayTime=1"), logs("N0Base"));

		// The flag is static and shared by all tests, so finally clears it even if orderX throws.
		PaidEgamePay.paid = true;
		try {
			activity.orderX(0);
		} finally {
			PaidEgamePay.paid = false;
		}
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("sendPaycode -1", "sendPaycode 0"), logs("game"));
		assertEquals(LOG + "TOOL5##amount:200##status:1&delayTime=1", logs("N0Base").get(1));

		activity.orderX(5);
		// A cancel logs sendPaycode -1 like a failure but sends no charge command, so N0Base keeps
		// its two entries.
		click(dialogAfter(pay), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("购买取消", ShadowToast.getTextOfLatestToast());
		assertEquals("sendPaycode -1", logs("game").get(2));
		assertEquals(2, logs("N0Base").size());
	}

	@Test
	public void orderOutsideTheItemsStartsNoPayment() throws Exception {
		xzhanjing activity = start();
		// Both an index past the items and a negative one must be dropped before any dialog or
		// log.
		activity.orderX(18);
		activity.orderX(-1);
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(logs("game").isEmpty());
		assertTrue(logs("N0Base").isEmpty());
	}

	@Test
	public void logsChargeAndOpensMoreGames() throws Exception {
		xzhanjing activity = start();
		activity.paylog("payctrl:x");
		assertEquals(List.of("payctrl:x"), logs("N0Base"));
		activity.moreGame();
		assertEquals("More games", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksToQuitAndOtherKeysGoToTheEngine() throws Exception {
		xzhanjing activity = start();
		// Keys other than back are not consumed; back is consumed and opens the exit dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = dialogAfter(null);
		assertEquals("Quit the game?", shadowOf(exit).getMessage());
		click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		// tuichu and exitGame2 each raise another exit dialog, and waiting on the previous one
		// proves each is new.
		xzhanjing.tuichu();
		exit = dialogAfter(exit);
		activity.exitGame2();
		exit = dialogAfter(exit);
		int[] status = {-1};
		// checkExit records the status and throws, so System.exit cannot end the test JVM;
		// checkPermission allows everything else, including removing this manager. Newer JDKs
		// refuse setSecurityManager unless the JVM is started to allow it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			// Confirming must finish the activity and call System.exit(0); reaching fail() means
			// no exit was tried.
			click(exit, DialogInterface.BUTTON_POSITIVE);
			fail();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		assertEquals(0, status[0]);
	}

	@Test
	public void waitDialogShowsOnceAndDismisses() throws Exception {
		xzhanjing activity = start();
		// Dismissing before anything has been shown must not throw.
		activity.dismissProgressDialog();
		Method show = xzhanjing.class.getDeclaredMethod("showProgressDialog");
		show.setAccessible(true);
		show.invoke(activity);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("请稍候.....", shadowOf(wait).getMessage());
		int shown = ShadowDialog.getShownDialogs().size();
		show.invoke(activity);
		// A second show while the dialog is up must add no new dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		activity.dismissProgressDialog();
		assertFalse(wait.isShowing());
	}
}

/*
 * Robolectric tests that drive the app's screens from end to end. Each test starts through
 * Run.startSyn, clicks real views, and reads results from widgets, toasts and static G fields.
 * Robolectric records activities that are started for a result but does not run them. So each test
 * takes the recorded intent, builds that activity by hand with Robolectric.buildActivity, and
 * hands its result back to the caller with receiveResult. Tests that check the history first set
 * G.log and G.logcnt themselves, as deletionShiftsOnlyNewerEntries does.
 */
package jp.co.dorrolix.syn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The request intent of the last openSlog. It is kept because receiveResult finds the waiting
	 * request by this same intent when Slog's result is passed back to Syn.
	 */
	Intent slogIntent;

	/**
	 * Taps Slog on s, takes the intent s started for a result, and builds Slog from it through
	 * create, start and resume, as setup does.
	 */
	Slog openSlog(Syn s) {
		s.findViewById(R.id.Slog).performClick();
		slogIntent = shadowOf(s).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Slog.class, slogIntent).setup().get();
	}

	/**
	 * Calls the list's long-click listener directly with no row view, then answers Yes to what the
	 * long press started for a result. pos is a list position, newest first, so with n entries it
	 * deletes G.log[n - 1 - pos].
	 */
	static void deleteAt(Slog l, int pos) {
		l.lv.getOnItemLongClickListener().onItemLongClick(l.lv, null, pos, pos);
		Run.answer(l, true);
	}

	/**
	 * Joins G.log[0] to G.log[G.logcnt - 1] with commas, oldest first, which is the reverse of
	 * Slog's list order.
	 */
	static String logs() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < G.logcnt; i++)
			b.append(i == 0 ? "" : ",").append(G.log[i]);
		return b.toString();
	}

	/** The history, newest first; a tap searches it, a long press deletes it, 全履歴削除 empties it. */
	@Test
	public void historyListsSearchesDeletesAndClears() {
		// The clipboard word 美 is searched at start, so with the two typed searches the history
		// holds three words, with 快活 the newest.
		Syn s = Run.startSyn("美");
		Run.search(s, "可憐");
		Run.search(s, "快活");
		Slog l = openSlog(s);
		assertEquals("検索履歴　3 / 50", Run.text(l, R.id.Titl));
		assertEquals("快活", l.adapter.getItem(0));
		// Position 1 of 快活, 可憐, 美 is 可憐, which leaves 美 and 快活 in storage order.
		deleteAt(l, 1);
		assertEquals("美,快活", logs());
		assertEquals("「可憐」\nを削除しました。", Run.toast());
		// After the deletion the list is 快活, 美, so position 1 picks 美. Syn sees the pick only once
		// Slog's result is passed back by hand.
		l.lv.performItemClick(null, 1, 1);
		shadowOf(s).receiveResult(slogIntent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals("美", s.edtx.getText().toString());
		assertEquals(" 1 美しい,    優美,    麗美, 2 美,    美しさ,    美観,    美景, 3 華美", Run.rows(s));
		l = openSlog(s);
		l.findViewById(R.id.Clear).performClick();
		// Clearing needs two Yes answers: the first leaves both entries, the second empties the
		// history.
		Run.answer(l, true);
		assertEquals(2, G.logcnt);
		Run.answer(l, true);
		assertEquals(0, G.logcnt);
		assertEquals("検索履歴　0 / 50", Run.text(l, R.id.Titl));
	}

	/** Slog's deletion shift: the newest entry, one in the middle, the oldest. */
	@Test
	public void deletionShiftsOnlyNewerEntries() {
		Syn s = Run.startSyn("美");
		// Replaces the history with a to e, where e is the newest and so sits at list position 0.
		G.logcnt = 0;
		for (String w : new String[] { "a", "b", "c", "d", "e" })
			G.log[G.logcnt++] = w;
		Slog l = openSlog(s);
		// Worked through: with five entries, position 0 is e. With four left, position 1 is
		// G.log[2], c. With three left, position 2 is G.log[0], a.
		deleteAt(l, 0);
		assertEquals("a,b,c,d", logs());
		deleteAt(l, 1);
		assertEquals("a,b,d", logs());
		deleteAt(l, 2);
		assertEquals("b,d", logs());
		assertEquals("d", l.adapter.getItem(0));
	}

	/** The settings choose the start view and mode; OK keeps them, Syn saves them on Close. */
	@Test
	public void settingsChangeTheNextStart() {
		Syn s = Run.startSyn("可憐");
		// rd3 sets the 完全 mode, which Close on Syn must save for the restart at the end.
		s.findViewById(R.id.rd3).performClick();
		s.findViewById(R.id.Menu).performClick();
		// SynEnv is started without a result; at is kept so that a second SynEnv can be built from
		// the same intent.
		Intent at = shadowOf(s).getNextStartedActivity();
		SynEnv e = Robolectric.buildActivity(SynEnv.class, at).setup().get();
		assertTrue(Run.text(e, R.id.Titl).startsWith("Copyright (C) dorrolix ver.1.0 - 1"));
		assertTrue(((RadioButton)e.findViewById(R.id.rb0)).isChecked());
		e.findViewById(R.id.rb1).performClick();
		// Close drops the rb1 choice, so G.synhit stays false.
		e.findViewById(R.id.Close).performClick();
		assertFalse(G.synhit);
		e = Robolectric.buildActivity(SynEnv.class, at).setup().get();
		e.findViewById(R.id.rb1).performClick();
		// rb1 kept by OK, together with 完全 saved by Syn's Close, makes the next start open 可憐's
		// group directly: group 1 of 1, third of its four words.
		e.findViewById(R.id.OK).performClick();
		// Help from the settings sets G.hpg to 3 before it starts Help.
		e.findViewById(R.id.Help).performClick();
		assertEquals(3, G.hpg);
		assertEquals(G.pack + ".Help", shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.Close).performClick();
		s = Run.startSyn("可憐");
		assertTrue(s.titl.getText().toString().startsWith("類語 '完全' 1 /1 [3 /4]"));
	}

	static MotionEvent touch(int action, float x0, float x1) {
		// x1 below zero means one pointer; otherwise there are two, with ids 0 and 1 at x0 and x1,
		// both at y 100.
		int n = x1 < 0 ? 1 : 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = i == 0 ? x0 : x1;
			pc[i].y = 100;
		}
		// Down and event times are 0, with no meta or button state, precision 1, and device, edge
		// flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Help pages turn by swipes, wrapping both ways; two fingers resize the text within 20-70. */
	@Test
	public void helpPagesSwipeAndPinch() {
		Syn s = Run.startSyn("美");
		s.findViewById(R.id.Help).performClick();
		Help h = Robolectric.buildActivity(Help.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("操作説明　p.1 /3", Run.text(h, R.id.Page));
		assertEquals("『概 要』", Run.text(h, R.id.Title));
		assertEquals("Ver.1.0 - 1", Run.text(h, R.id.Ver));
		assertTrue(Run.text(h, R.id.Text).startsWith("類語一覧は、"));
		// A one-finger move from x 200 to 100 turns to page 2 during the move, before any
		// ACTION_UP.
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, -1));
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, -1));
		assertEquals("『類語一覧・設定』", Run.text(h, R.id.Title));
		// Moving back right to 200 returns to page 1, and the UP leaves it there.
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, -1));
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, -1));
		assertEquals("操作説明　p.1 /3", Run.text(h, R.id.Page));
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, -1));
		// Second finger down: ACTION_POINTER_DOWN with pointer index 1 shifted into the index
		// bits, so the fingers start 50 apart.
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150));
		// Spreading to 70 apart raises G.hfsz to 39. After it is set to the floor of 20, a squeeze
		// to 10 apart leaves it at 20, and the page text is unchanged.
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 170));
		assertEquals(39, G.hfsz);
		G.hfsz = 20;
		h.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 110));
		assertEquals(20, G.hfsz);
		assertTrue(Run.text(h, R.id.Text).startsWith("類語一覧は、"));
	}

	/** What's new at the first start, Back opening help page 1; not again for the same version. */
	@Test
	public void whatsNewOnceForEachVersion() {
		Syn s = Run.startSyn("美");
		// At the first start Syn starts Wel for a result, and Run.startSyn has not drained that
		// request.
		Intent at = shadowOf(s).getNextStartedActivityForResult().intent;
		Wel w = Robolectric.buildActivity(Wel.class, at).setup().get();
		assertEquals("新 着 情 報", Run.text(w, R.id.Title));
		assertTrue(Run.text(w, R.id.Text).startsWith("本版での変更点"));
		// G.hpg is set to 3 first, so that the reset to 1 done by Back can be seen.
		G.hpg = 3;
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(G.pack + ".Help", shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, G.hpg);
		assertTrue(w.isFinishing());
		// Close and a new start with the same version must not queue Wel again; Run.started drains
		// every request s made while looking for it.
		s.findViewById(R.id.Close).performClick();
		s = Run.startSyn("美");
		assertFalse(Run.started(s, "Wel"));
	}

	/** After 5 searches rows from the 9th on, but the hit, show masked, with one notice. */
	@Test
	public void trialMasksRowsAfterFiveSearches() {
		Syn s = Run.startSyn("麗美");
		// Six Exec taps leave the title's counter at 5/5.
		for (int i = 0; i < 6; i++)
			s.exec.performClick();
		assertTrue(s.titl.getText().toString().endsWith("2,056語 5/5"));
		// A masked row keeps its first character and turns each other character into ＊. For
		// example, 艶やか（あでやか） has 9 characters and becomes 艶 plus 8 ＊. The hit, 麗美, is shown in
		// full.
		assertEquals("美しい,麗しい（うるわしい）,綺麗［奇麗］,華麗,優美,端麗,秀麗,流麗,艶＊＊＊＊＊＊＊＊,見＊＊＊＊,麗美", Run.rows(s));
		assertTrue(Run.toast().startsWith("試用中は\n８語目以降は"));
		// inhbmsg is true once the notice has been shown.
		assertTrue(s.inhbmsg);
	}

	/** A billing service of the test's own, answering as the Play Store would. */
	static class Billing extends IInAppBillingService.Stub {
		/**
		 * Token from the last consumePurchase; it is null until one is consumed.
		 */
		String consumed;

		/**
		 * A success bundle: RESPONSE_CODE 0 plus list under key. getBuyIntent calls it with an
		 * empty key and a null list, so only the code matters there.
		 */
		static Bundle ok(String key, ArrayList<String> list) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList(key, list);
			return b;
		}

		/**
		 * Echoes every requested SKU back as a JSON detail priced 300, whatever the type.
		 */
		public Bundle getSkuDetails(int v, String pack, String type, Bundle skus) {
			ArrayList<String> l = new ArrayList<>();
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
				l.add("{\"productId\":\"" + sku + "\",\"title\":\"key\",\"description\":\"\",\"price\":\"300\"}");
			return ok("DETAILS_LIST", l);
		}

		public Bundle getBuyIntent(int v, String pack, String sku, String type, String payload) {
			Bundle b = ok("", null);
			// The PendingIntent wraps an intent with action buy and the SKU as an extra. When the
			// app starts it for a result, Robolectric records that intent, and the test reads it
			// back.
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		/**
		 * Always returns one owned purchase with token t1, whatever the type or continuation
		 * token.
		 */
		public Bundle getPurchases(int v, String pack, String type, String token) {
			ArrayList<String> l = new ArrayList<>();
			l.add("{\"productId\":\"phase.synonym.key\",\"purchaseToken\":\"t1\"}");
			return ok("INAPP_PURCHASE_DATA_LIST", l);
		}

		public int consumePurchase(int v, String pack, String token) {
			consumed = token;
			return 0;
		}
	}

	/** M's end screen after Syn closes, unpaid: Bill.SetUp binds the billing service. */
	static M endScreen() {
		Syn s = Run.startSyn("美");
		s.findViewById(R.id.Close).performClick();
		// Syn's result reaches M only by hand, as RESULT_CANCELED with no data. Idling the main
		// looper then runs the queued work, including any service connection callback, before the
		// test taps Bill.
		shadowOf(Run.m).receiveResult(Run.synIntent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		return Run.m;
	}

	/** With no Play Store the buy button says so; a test's billing service buys, saves the key and consumes. */
	@Test
	public void purchaseWithoutAndWithBilling() {
		M m = endScreen();
		m.findViewById(R.id.Bill).performClick();
		// No service is registered for the billing intent, so the bind finds nothing and the tap
		// only shows a toast.
		assertEquals("GooglePlayを\n利用出来ません。", Run.toast());
		Billing billing = new Billing();
		// From here Robolectric hands billing to any bind of the billing action in package
		// com.android.vending. A new M is needed because the first M bound before this was
		// registered.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), billing);
		m = endScreen();
		m.findViewById(R.id.Bill).performClick();
		Intent buy = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("phase.synonym.key", buy.getStringExtra("sku"));
		// A cancel with RESPONSE_CODE 1 gives a toast and writes no file at G.keypath.
		shadowOf(m).receiveResult(buy, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("購入は完了しませんでした。", Run.toast());
		assertFalse(new File(G.keypath).exists());
		// RESULT_OK with code 0 and the purchase JSON; its purchaseToken t1 is what
		// consumePurchase must receive.
		shadowOf(m).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"phase.synonym.key\",\"purchaseToken\":\"t1\"}"));
		// The success message is a standard Toast, read through ShadowToast rather than M.CtText.
		assertEquals("購入成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("Mesg").startsWith("ご購入、ありがとうございます。"));
		assertEquals("t1", billing.consumed);
		// Run.startSyn replaces Run.m with a new M, but the local m still refers to the one that
		// made the purchase.
		Syn s = Run.startSyn("麗美");
		assertTrue(G.free);
		// Seven searches, more than the five counted before, and the last rows of 麗美's group still
		// show unmasked.
		for (int i = 0; i < 7; i++)
			s.exec.performClick();
		assertTrue(Run.rows(s).endsWith("艶やか（あでやか）,見目麗しい,麗美"));
		m.findViewById(R.id.Close).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void commaGroupsThousands() {
		// Grouping runs from the right: 2056 gives 2,056, and 1000001 needs two commas.
		assertEquals("999", M.comma(999));
		assertEquals("2,056", M.comma(2056));
		assertEquals("1,000,001", M.comma(1000001));
	}
}

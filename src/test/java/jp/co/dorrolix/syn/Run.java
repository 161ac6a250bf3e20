/*
 * Shared helpers for the Robolectric tests. startM and startSyn rebuild M and Syn and keep them,
 * with Syn's request intent, in static fields; tests use these to pass results back and to
 * recreate or destroy Syn. Screens started for a result are answered by hand: answer builds the
 * requested activity, clicks Yes or No, and passes the result back with receiveResult.
 */
package jp.co.dorrolix.syn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: starts the app as the system does and answers its screens as a user would. */
class Run {
	/**
	 * The latest M, Syn request intent and Syn controller; each startM or startSyn overwrites
	 * them.
	 */
	static M m;
	static Intent synIntent;
	static ActivityController<Syn> syn;

	/** M started with the storage permission granted, as at a fresh process start; Syn not yet started. */
	static M startM() {
		G.vern = null;
		// The permission is granted before M is built, so M's first request for a result is Syn's,
		// which synIntent takes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		m = Robolectric.buildActivity(M.class).setup().get();
		synIntent = shadowOf(m).getNextStartedActivityForResult().intent;
		return m;
	}

	/** M, then Syn with the clipboard holding word, after the dictionary is read and first searched. */
	static Syn startSyn(String word) {
		clipboard().setText(word);
		startM();
		// The controller is kept so that tests can recreate Syn or run it through pause, stop and
		// destroy.
		syn = Robolectric.buildActivity(Syn.class, synIntent);
		return loaded(syn.setup().get());
	}

	/** s, once it has read the dictionary and shown its first search. */
	static Syn loaded(Syn s) {
		// Each round runs the posted looper tasks and also sleeps 20 ms of real time, because the
		// read needs both. After 500 rounds, about 10 s, s is returned even if its title is still
		// empty.
		for (int i = 0; i < 500 && s.titl.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
		return s;
	}

	static ClipboardManager clipboard() {
		return (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/** Types word into the field and taps Exec. */
	static void search(Syn s, String word) {
		s.edtx.performClick();
		s.edtx.setText(word);
		s.exec.performClick();
	}

	/** The rows the list shows. */
	static String rows(Syn s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.adapter.getCount(); i++)
			b.append(i == 0 ? "" : ",").append(s.adapter.getItem(i).getSyn());
		return b.toString();
	}

	static View row(Syn s, int pos) {
		// A null convertView makes the adapter build a new row.
		return s.adapter.getView(pos, null, s.lv);
	}

	static void tap(Syn s, int pos) {
		// Passes that row as the clicked view, with position and id both pos.
		s.lv.performItemClick(row(s, pos), pos, pos);
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView)a.findViewById(id)).getText().toString();
	}

	/** The last message M.Ctoast showed. */
	static String toast() {
		// Reads M.CtText, so it sees only messages shown through M.Ctoast; plain toasts need
		// ShadowToast.
		return M.CtText.getText().toString();
	}

	/** Whether activity started the activity cls, looking through all it started for a result. */
	static boolean started(android.app.Activity activity, String cls) {
		boolean found = false;
		// Takes every queued request, so later calls on activity find none of them.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			found |= r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(G.pack + "." + cls);
		return found;
	}

	/** Answers the Db that activity started for its result, Yes or No, and hands the result back. */
	static Db answer(android.app.Activity activity, boolean yes) {
		ShadowActivity sa = shadowOf(activity);
		// The Db must be the next queued request; anything started for a result before it has to
		// be drained first.
		Intent ask = sa.getNextStartedActivityForResult().intent;
		Db db = Robolectric.buildActivity(Db.class, ask).setup().get();
		db.findViewById(yes ? R.id.Yes : R.id.No).performClick();
		// receiveResult finds the request by the same intent that started Db.
		sa.receiveResult(ask, shadowOf(db).getResultCode(), shadowOf(db).getResultIntent());
		return db;
	}
}

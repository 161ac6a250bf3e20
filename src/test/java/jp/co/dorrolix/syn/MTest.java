package jp.co.dorrolix.syn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MTest {

	/** The start: without the storage permission Db asks, OK requests it, the next OK opens Syn. */
	@Test
	public void startAsksPermissionThenOpensSyn() {
		M m = Robolectric.buildActivity(M.class).setup().get();
		assertEquals("jp.co.dorrolix.syn", G.pack);
		ShadowActivity sm = shadowOf(m);
		Intent ask = sm.getNextStartedActivityForResult().intent;
		assertTrue(ask.getStringExtra("Mesg").startsWith("お願い。"));
		answerYes(sm, ask);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, sm.getLastRequestedPermission().requestedPermissions[0]);
		sm.getNextStartedActivityForResult();	// the system's permission screen
		Intent again = sm.getNextStartedActivityForResult().intent;
		assertEquals("もう一度のタップで起動します。", again.getStringExtra("Mesg"));
		answerYes(sm, again);
		assertEquals(G.pack + ".Syn", sm.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void startWithPermissionOpensSyn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		M m = Robolectric.buildActivity(M.class).setup().get();
		assertEquals(G.pack + ".Syn", shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Db's OK, tapped, and its result handed back to M. */
	static void answerYes(ShadowActivity sm, Intent ask) {
		Db db = Robolectric.buildActivity(Db.class, ask).setup().get();
		db.findViewById(R.id.Yes).performClick();
		sm.receiveResult(ask, shadowOf(db).getResultCode(), shadowOf(db).getResultIntent());
	}
}

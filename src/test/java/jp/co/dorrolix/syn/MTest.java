/*
 * Robolectric tests of the first start through M, with and without the storage permission granted.
 */
package jp.co.dorrolix.syn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MTest {

	/** The start: without the storage permission Db asks, OK requests it, the next OK opens Syn. */
	@Test
	public void startAsksPermissionThenOpensSyn() {
		M m = Robolectric.buildActivity(M.class).setup().get();
		assertEquals("jp.co.dorrolix.syn", G.pack);
		// Without the permission, M first starts Db for a result; the Db that Run.answer returns
		// exposes its R.id.Str text, and Yes leads to the permission request.
		assertTrue(Run.text(Run.answer(m, true), R.id.Str).startsWith("お願い。"));
		ShadowActivity sm = shadowOf(m);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, sm.getLastRequestedPermission().requestedPermissions[0]);
		sm.getNextStartedActivityForResult();	// the system's permission screen
		// Once the system screen is drained, a second Yes makes M start Syn for a result.
		assertEquals("もう一度のタップで起動します。", Run.text(Run.answer(m, true), R.id.Str));
		assertEquals(G.pack + ".Syn", sm.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void startWithPermissionOpensSyn() {
		// startM grants the permission first, so Syn is M's first request.
		Run.startM();
		assertEquals(G.pack + ".Syn", Run.synIntent.getComponent().getClassName());
	}
}

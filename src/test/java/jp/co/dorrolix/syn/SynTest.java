/*
 * Robolectric tests of Syn's search screen: loading the dictionary, match modes, stepping between
 * groups, the list and section views, picking and copying words, saved state and history. Each
 * test starts through Run.startSyn with a clipboard word, then reads rows, title, field and
 * toasts. Delayed effects, such as the field's message and Exec's label, are driven with tick,
 * which advances the main looper's clock instead of waiting in real time.
 */
package jp.co.dorrolix.syn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynTest {
	/**
	 * The eleven words of 美's first group, in the order group view shows them.
	 */
	static final String GROUP1 = "美しい,麗しい（うるわしい）,綺麗［奇麗］,華麗,優美,端麗,秀麗,流麗,艶やか（あでやか）,見目麗しい,麗美";

	/**
	 * Runs the main looper tasks due within ms of simulated time, with no real waiting.
	 */
	static void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The clipboard's word is searched once the dictionary is read; group view as saved. */
	@Test
	public void loadsDictionaryAndSearchesClipboardWord() {
		// A saved synhit of true makes the start search show its first group instead of the list
		// of hits.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("synhit", true).commit();
		Syn s = Run.startSyn("美");
		// '部分' is the mode, 1 /3 is group one of three, [1 /11] marks the hit 美しい as the first of
		// eleven words, and the start search leaves 0/5.
		assertEquals("類語 '部分' 1 /3 [1 /11]　2,056語 0/5", s.titl.getText().toString());
		assertEquals(GROUP1, Run.rows(s));
		// The hit row is painted 0xFF800000, an opaque dark red.
		assertEquals(0xFF800000, ((ColorDrawable)Run.row(s, s.hitPos).getBackground()).getColor());
		Syn old;
		// Holding G.synbuf's monitor across setup and recreate replaces the first Syn before it
		// can show a search. Its title stays empty, while the new instance loads and shows group
		// 1.
		synchronized (G.synbuf) {	// the screen turns while the dictionary is still loading
			Run.syn = Robolectric.buildActivity(Syn.class, Run.synIntent).setup();
			old = Run.syn.get();
			Run.syn.recreate();
		}
		s = Run.loaded(Run.syn.get());
		assertEquals(GROUP1, Run.rows(s));
		assertEquals("", old.titl.getText().toString());
	}

	@Test
	public void notFoundAndEmptyWordBlinkTheField() {
		Syn s = Run.startSyn("");
		// An empty clipboard word finds nothing: zero groups and zero words.
		assertEquals("類語 '部分' 0分類 0語ﾋｯﾄ　2,056語 0/5", s.titl.getText().toString());
		assertEquals("検索語が見付かりません。", Run.toast());
		// Half a second later the field shows the not-found text; the 3 s tick lets that pass
		// before the next search.
		tick(500);
		assertEquals("該当掲載語なし", s.edtx.getText().toString());
		tick(3000);
		Run.search(s, "清らか");
		// A mode change searches again, and with no match the field later shows a message naming
		// the mode.
		s.findViewById(R.id.rd1).performClick();
		assertEquals("検索語が見付かりません。", Run.toast());
		tick(1000);
		assertEquals("「先頭」で一致なし", s.edtx.getText().toString());
	}

	/** A typed word, searched by Exec and by the Enter key. */
	@Test
	public void searchesTypedWord() {
		Syn s = Run.startSyn("美");
		Run.search(s, "可憐");
		// The first search of a word lists its hits by group; Exec then opens the group itself.
		assertEquals(" 1 可憐", Run.rows(s));
		s.exec.performClick();
		assertEquals("可愛い,愛らしい,可憐,愛くるしい", Run.rows(s));
		assertTrue(s.titl.getText().toString().startsWith("類語 '部分' 1 /1"));
		s.edtx.performClick();
		s.edtx.setText("快活");
		// Enter in the field searches as Exec does; 快活 is the fourth word, so hitPos is 3.
		s.edtx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("明るい,明朗,朗らか（ほがらか）,快活", Run.rows(s));
		assertEquals(3, s.hitPos);
		// Writing G.synbuf and G.synbcnt directly replaces the loaded dictionary for the rest of
		// this test, and the search counts all 3001 groups.
		G.synbcnt = 0;
		for (int i = 0; i < 3001; i++) {	// 美 in 3001 groups
			G.synbuf[G.synbcnt++] = (byte)(i == 0 ? 0x81 : 0x41);
			G.synbuf[G.synbcnt++] = (byte)0x94;
			G.synbuf[G.synbcnt++] = (byte)0xfc;
		}
		G.synbuf[G.synbcnt++] = (byte)0x80;
		Run.search(s, "美");
		assertEquals(3001, s.hitGcnt);
	}

	/** Each mode's accept rule; a reading in （） or a note in ［］ is left out. */
	@Test
	public void matchModesAcceptByTheirRule() {
		Syn s = Run.startSyn("美");
		// The starting 部分 mode lists every word containing 美, numbered by group.
		assertEquals(" 1 美しい,    優美,    麗美, 2 美,    美しさ,    美観,    美景, 3 華美", Run.rows(s));
		// As the rows show, rd1 keeps words beginning with 美, rd2 keeps those ending in it, and
		// rd3 keeps only 美 itself.
		s.findViewById(R.id.rd1).performClick();
		assertEquals(" 1 美しい, 2 美しさ,    美観,    美景", Run.rows(s));
		s.findViewById(R.id.rd2).performClick();
		assertEquals(" 1 優美,    麗美, 2 華美", Run.rows(s));
		s.findViewById(R.id.rd3).performClick();
		assertEquals(" 1 美", Run.rows(s));
		assertTrue(s.titl.getText().toString().startsWith("類語 '完全' 1分類 1語ﾋｯﾄ"));
		s.edtx.setText("綺麗");
		// The ［］ note is not compared, so 綺麗 matches 綺麗［奇麗］ exactly.
		s.findViewById(R.id.rd3).performClick();
		assertEquals(" 1 綺麗［奇麗］", Run.rows(s));
		s.edtx.setText("しい");
		s.findViewById(R.id.rd2).performClick();
		// The （） reading is not compared either: 麗しい（うるわしい） ends in しい, and うるわし, which occurs
		// only in a reading, gives 0 words.
		assertEquals(" 1 美しい,    麗しい（うるわしい）,    見目麗しい, 2 愛らしい,    愛くるしい", Run.rows(s));
		s.edtx.setText("うるわし");
		s.findViewById(R.id.rd0).performClick();
		assertEquals(0, s.hitWcnt);
	}

	/** Exec steps to the next group, a long press to the previous, both wrapping. */
	@Test
	public void stepsThroughGroupsBothWays() {
		Syn s = Run.startSyn("美");
		s.exec.performClick();
		assertEquals(GROUP1, Run.rows(s));
		tick(500);
		// Half a second after Exec, its label shows the groups left: 2 after showing group 1 of 3.
		assertEquals("残 2", s.exec.getText().toString());
		s.exec.performClick();
		s.exec.performClick();
		assertEquals("華やか（はなやか）,華美,豪華,絢爛（けんらん）", Run.rows(s));
		s.exec.performClick();
		// A fourth Exec wraps from group 3 back to group 1.
		assertEquals(GROUP1, Run.rows(s));
		s.exec.performLongClick();
		// A long press steps back, wrapping from group 1 to group 3, where 華美 is the second of
		// four words.
		assertTrue(s.titl.getText().toString().startsWith("類語 '部分' 3 /3 [2 /4]"));
		s.exec.performLongClick();
		assertEquals("美,美しさ,美観,美景", Run.rows(s));
		Run.search(s, "可憐");
		s.exec.performClick();
		// A word found in only one group gets a toast instead of a step.
		assertEquals(" 検索された語句には\n他の分類はありません。", Run.toast());
		Run.search(s, "美");
		// After Syn is destroyed, 1.5 s of ticks leave Exec's label as the test set it.
		Run.syn.pause().stop().destroy();
		s.exec.setText("x");
		tick(1500);
		assertEquals("x", s.exec.getText().toString());
	}

	/** A word in two adjacent groups, and in the last group of one section and the first of the next. */
	@Test
	public void adjacentGroupsEachListOnlyTheirOwnWords() {
		Syn s = Run.startSyn("敏捷");
		// Exec on 敏捷 steps to its first group and then its second, and each shows only its own
		// words.
		s.exec.performClick();
		assertEquals("速い,素早い（すばやい）,迅速,敏速,敏捷", Run.rows(s));
		s.exec.performClick();
		assertEquals("機敏,敏捷,俊敏,敏活", Run.rows(s));
		Run.search(s, "清らか");
		assertEquals("清らか,清楚,清純,清潔", Run.rows(s));
		// With rd5, the view adds further groups after the found one, each set off by a row of ─.
		s.findViewById(R.id.rd5).performClick();
		s.exec.performClick();
		assertEquals("澄んだ,清らか,透明,澄明,──────────,明るい,明朗,朗らか（ほがらか）,快活", Run.rows(s));
	}

	/** The list of all hits, a tap opening its group; the group's whole related section. */
	@Test
	public void listViewAndRelatedSection() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("synhit", true).commit();
		Syn s = Run.startSyn("敏");
		assertEquals("速い,素早い（すばやい）,迅速,敏速,敏捷", Run.rows(s));
		// A long press on Copy switches to the list of all hits and relabels Copy 順次へ.
		s.copy.performLongClick();
		assertEquals(" 1 敏速,    敏捷, 2 機敏,    敏捷,    俊敏,    敏活", Run.rows(s));
		assertEquals("順次へ", s.copy.getText().toString());
		// Row 4, 俊敏, lies in group 2, so the tap opens that group.
		Run.tap(s, 4);
		assertEquals("機敏,敏捷,俊敏,敏活", Run.rows(s));
		assertEquals(0, s.hitPos);
		s.findViewById(R.id.rd5).performClick();
		assertEquals("速い,素早い（すばやい）,迅速,敏速,敏捷,──────────,機敏,敏捷,俊敏,敏活,──────────,急ぐ,焦る,急き立てる", Run.rows(s));
		// Separator rows are not counted: 機敏, the first word of group 2, is word 6 of 12, after
		// the five words of group 1.
		assertTrue(s.titl.getText().toString().startsWith("類語 '部分' 2 /2 [6 /12]"));
		// rd4 returns to the single group.
		s.findViewById(R.id.rd4).performClick();
		assertEquals("機敏,敏捷,俊敏,敏活", Run.rows(s));
	}

	/** A tap selects, a second tap or a long press takes the word; Copy copies it. */
	@Test
	public void pickAndCopyWord() {
		Syn s = Run.startSyn("麗美");
		s.exec.performClick();
		// A first tap only selects: the title marks word 2 of 11, and Copy copies the word without
		// its （） reading.
		Run.tap(s, 1);
		assertTrue(s.titl.getText().toString().contains("[2 /11]"));
		s.copy.performClick();
		assertEquals("麗しい", Run.clipboard().getText().toString());
		// A second tap on the selected row puts the word in the field, and Exec then finds it at
		// position 1.
		Run.tap(s, 1);
		assertEquals("麗しい", s.edtx.getText().toString());
		s.exec.performClick();
		assertEquals(1, s.hitPos);
		// A long press takes the word at once, without its ［］ note.
		s.lv.getOnItemLongClickListener().onItemLongClick(s.lv, Run.row(s, 2), 2, 2);
		assertEquals("綺麗", s.edtx.getText().toString());
		s.exec.performClick();
		assertEquals(2, s.hitPos);
		s.copy.performClick();
		// This time Copy waits for a Yes answer before the clipboard holds 綺麗.
		Run.answer(s, true);
		assertEquals("綺麗", Run.clipboard().getText().toString());
	}

	/** Close and Back save mode and history; M gets Syn's result and binds billing. */
	@Test
	public void closeSavesModeAndHistoryForNextStart() {
		Syn s = Run.startSyn("美");
		Run.search(s, "可憐");
		s.findViewById(R.id.rd3).performClick();
		s.findViewById(R.id.Close).performClick();
		assertTrue(s.isFinishing());
		// M gets Syn's result only by hand, and on it one service connection is bound.
		shadowOf(Run.m).receiveResult(Run.synIntent, Activity.RESULT_CANCELED, null);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		s = Run.startSyn("可憐");
		// The restart keeps the 完全 mode and the two-word history, with 美 the oldest.
		assertEquals(" 1 可憐", Run.rows(s));
		assertEquals(2, G.logcnt);
		assertEquals("美", G.log[0]);
		s.findViewById(R.id.rd1).performClick();
		// Back saves as Close does: rd1's 先頭 mode is back after the next start.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s = Run.startSyn("美");
		assertEquals("先頭", s.jsttx[s.jst]);
	}

	/** logPush: no word twice; at 50 words the oldest goes. */
	@Test
	public void historyKeepsFiftyWithoutRepeats() {
		Syn s = Run.startSyn("美");
		// The start search's 美 is entry 0, and 49 more fill the history to 50.
		for (int i = 0; i < 49; i++)
			G.log[G.logcnt++] = "語" + i;
		s.edtx.setText("語3");
		// 語3 is already stored, so pushing it again keeps 50 entries.
		s.logPush();
		assertEquals(50, G.logcnt);
		s.edtx.setText("可憐");
		// A new word at 50 drops the oldest, 美, which moves 語0 to index 0 and puts 可憐 at 49.
		s.logPush();
		assertEquals(50, G.logcnt);
		assertEquals("語0", G.log[0]);
		assertEquals("可憐", G.log[49]);
	}
}

/*
 * Looks up synonyms in a packed dictionary that is read from a raw resource, decoded in place into
 * the shared buffer G.synbuf on a background thread, and then searched record by record. Each
 * record is a header byte followed by double-byte text. The header's low six bits give the length
 * in characters, and its top two bits mark the start of a group or of a related section. search()
 * collects every matching entry and saves, for each group that holds a hit, the byte offsets of
 * the group and its related section. listDsp() shows one saved group as rows, and listStore()
 * lists all hits numbered by group. The search word, match mode, current group and view mode are
 * kept in fields shared by the click handlers, the blink timer and the adapter, so search() must
 * run before either display method.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")

public class Syn extends Activity
{
	final Activity activity = this;

	EditText edtx;
	Button exec, copy;
	TextView titl;

	ProgressDialog prgDlg;
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefEditor;

	ListView lv;

	View view_sv;
	Ladpt adapter;
	/**
	 * selPos is the highlighted row (-1 for none), hitPos the row of the search hit in group view,
	 * and hitPosSv the list-view row that was tapped, used to restore hitPos when switching back.
	 */
	int selPos, selcolor, bkcolor, hitPos, hitPosSv;
	BlinkTimer blinkTimer;

	/**
	 * alone is 0 when the package name ends in "syn", 1 when opened with text from the display
	 * buffer, and 2 when opened from the editor, where Copy inserts into the edited text instead
	 * of the clipboard.
	 */
	int alone;
	boolean inhbmsg;

	RadioGroup radioGroup0;
	RadioButton[] radioButtons0 = new RadioButton[4];
	RadioGroup radioGroup1;
	RadioButton[] radioButtons1 = new RadioButton[2];

	/**
	 * hMod is true in group view (one group's rows) and false in list view (all hits with group
	 * numbers).
	 */
	boolean hMod;
	int jst = 0;
	String word_sv = "";
	/**
	 * Index 0 holds the byte offsets bounding the group and index 1 those bounding the related
	 * section; area picks which pair listDsp walks.
	 */
	int[] phead = new int[2];
	int[] ptail = new int[2];
	final int scrMax = 5000;		// groups never outnumber hits (dMax)
	int[][] phead_sv = new int [scrMax][2];
	int[][] ptail_sv = new int [scrMax][2];
	int[] phit_sv = new int [scrMax];
	int phit, hitNo, hitcolor;
	String[] jsttx = { "部分", "先頭", "後端", "完全" };
	ClipboardManager clipboard;

	/**
	 * sStr is filled by search() with hit texts, then overwritten by listDsp() with group rows.
	 * sPage keeps each hit's group number, and spos keeps each row's 1-based number, or 0 for a
	 * separator.
	 */
	final int dMax = 5000;
	String[] sStr = new String[dMax];
	int[] sPage = new int[dMax];
	int[] spos = new int[dMax];
	int hitGcnt, hitWcnt, dspCnt;
	boolean wordChg = false;

	int lvrow = 18;
	int area = 0;
	/**
	 * notf > 0 runs the not-found flashing in BlinkTimer and blocks serExec until it returns to 0.
	 * notv picks which notw message is shown.
	 */
	int notf = 0, notv;
	String[] notw = {
		"該当掲載語なし", 
		"「先頭」で一致なし", 
		"「後端」で一致なし", 
		"「完全」で一致なし"
	};

	int blink = 0;
	String word;
	String sep = "──────────";
	String exedTxt;

	int pos_sv = -1;

	// Runs the first search once the dictionary is loaded and starts the blink timer
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The loader thread can finish after the activity has closed; touching its views then
			// would be pointless.
			if (isDestroyed())
				return;
			hMod = G.synhit;
			// A negative saved mode is stored by closeProc to keep it negative; here it falls back
			// to partial matching.
			jst = G.synjst < 0 ? 0 : G.synjst;
			radioButtons0[jst].setChecked(true);
			search();
			if (hitGcnt > 0) {
				if (hMod) {
					listDsp();
					hitPosSv = -1;
				} else {
					hitPos = -1;
					listStore();
				}
			} else {
				titleDsp(0);
				M.Ctoast("検索語が見付かりません。");
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Ticks every 500 ms and practically never finishes.
			blinkTimer = new BlinkTimer(Integer.MAX_VALUE, 500L);
			blinkTimer.start();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (!G.stbd)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn);
		lv = (ListView)findViewById(R.id.listV);
		adapter = new Ladpt(this, 0, new ArrayList<AppData>());

		selcolor = Color.GRAY;
		bkcolor = getResources().getColor(R.color.darkgreen);
		hitcolor = 0xFF800000;
		titl = (TextView)findViewById(R.id.Titl);
		edtx = (EditText)findViewById(R.id.Edtx);
		radioGroup0 = (RadioGroup)findViewById(R.id.rdGrp0);
		radioButtons0[0] = (RadioButton)findViewById(R.id.rd0);
		radioButtons0[1] = (RadioButton)findViewById(R.id.rd1);
		radioButtons0[2] = (RadioButton)findViewById(R.id.rd2);
		radioButtons0[3] = (RadioButton)findViewById(R.id.rd3);
		radioGroup1 = (RadioGroup)findViewById(R.id.rdGrp1);
		radioButtons1[0] = (RadioButton)findViewById(R.id.rd4);
		radioButtons1[1] = (RadioButton)findViewById(R.id.rd5);
		exec = (Button)findViewById(R.id.Exec);
		copy = (Button)findViewById(R.id.Copy);
		radioButtons1[area].setChecked(true);

		// When the package ends with "syn" the activity runs as its own app; otherwise it was
		// launched by a host and reads its word from the host's text.
		alone = !G.pack.endsWith("syn")? 1 : 0;		

		// G.free is set when a key file named by any of the generated keys exists or the key
		// package is installed; otherwise rows past the eighth are scrambled once G.syncnt reaches
		// 5.
		if (alone == 0) {
			G.key = G.keyGen(activity, 9);
			C.l("類語一覧 G.key = " + G.key);
			if (new File(G.keypath + G.key).exists()) {
				G.free = true;
			} else {
				G.key = G.keyGenShort(activity, 9);
				C.l("非正規化 G.key = " + G.key);
				if (new File(G.keypath + G.key).exists()) {
					G.free = true;
				} else if (M.ApExistCheck(activity, "jp.co.dorrolix.synkey")) {
					G.free = true;
				} else {
					G.key = G.keyGen(activity, 10);
					if (new File(G.keypath + G.key).exists())
						G.free = true;
				}
				C.l("検定結果 G.key = " + G.key + " " + G.free);
			}
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			G.synhit = sharedPref.getBoolean("synhit", G.synhit);
			G.synjst = sharedPref.getInt("synjst", G.synjst);
			G.vern = sharedPref.getString("vern", G.vern);
			String verc = "";
			PackageManager pm = getPackageManager();
			try {
				verc = pm.getPackageInfo(G.pack, PackageManager.GET_ACTIVITIES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// A version name differing from the one saved at the last close opens the news screen
			// once, and the new name is saved by closeProc.
			if (!verc.equals(G.vern)) {
				Intent intent = new Intent();
				intent.setClassName(G.pack, G.pack + ".Wel");
				intent.putExtra("Title", "新 着 情 報");
				startActivityForResult(intent, 0);
				G.vern = verc;
			}
			// An empty carried-over word is replaced by clipboard text if there is any.
			if (G.syntx.length() == 0) {
				clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				CharSequence word;
				int wsize;
				word = clipboard.getText();
		    		if (word != null)
		    			wsize = word.length();
		    		else
		    			wsize = 0;
				if (wsize > 0)
					G.syntx = word.toString();
			}
			edtx.setText(G.syntx);

		} else {
			Intent intent = getIntent();
			String word;
			// With no SerWord extra, up to 20 characters are taken from G.tbuf at G.tpt; a
			// position at or past the buffer end leaves nothing to look up, so the activity
			// closes.
			if (intent.getBooleanExtra("FromDsp", false)) {
		    		word = intent.getStringExtra("SerWord");
		    		if (word == null) {
					G.tsz = G.tbuf.length();
					if (G.tpt >= G.tsz) {
						finish();
						return;
					}
					final int ken = 20;
					int end = G.tpt + ken;
					if (end >= G.tsz)
						end = G.tsz;
					word = G.tbuf.substring(G.tpt, end);
					alone = 1;
					word = wordLimit(word);
		    		}
			} else {
		    		copy.setText("入 力");
				exedTxt = G.exed.getText().toString();
				int size = exedTxt.length();

				// The word is taken from up to 20 characters after the cursor and then trimmed to
				// one script run by wordLimit. A cursor out of range is taken as the text's end.
				if (G.ecurs < 0 || G.ecurs > size)
					G.ecurs = size;
				final int ken = 20;
				int end = size - G.ecurs;
				if (end > ken)
					end = ken;
				word = exedTxt.substring(G.ecurs, G.ecurs + end);
				alone = 2;
				word = wordLimit(word);
			}
			edtx.setText(word);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = prefs.edit();
		int fcnt = prefs.getInt("Syn_cnt", 0);
		String item;
		int i = 0;
		// Restores the search log from keys Syn_0, Syn_1 and so on, stopping at the saved count or
		// at the first empty entry.
		while (i < fcnt && i <= G.logmax) {
			item = "Syn_" + i;
			String str = prefs.getString(item,  "");
			if (str == null || str == "")
				break;
			G.log[i] = str;
			i++;
		}
		G.logcnt = i;

		// The decoded dictionary lives in static state, so a count of 90000 or more, as left by an
		// earlier load in the process, skips reading and decoding.
		if (G.wordcnt < 90000) {
			prgDlg = new ProgressDialog(this);
			prgDlg.setMessage("辞書読込中…");
			prgDlg.setIndeterminate(false);
			prgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 回転スタイル
			prgDlg.show();

			// Decodes the dictionary in the background
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// One loader at a time: another started by a new instance waits and reads anew.
					synchronized (G.synbuf) {
						G.synbcnt = getSyn();
						int hMax, p = 0;
						byte[] wptr = new byte[30];
	
						G.wordcnt = 0;
						while (p < G.synbcnt) {
							// Each header byte is XORed with 0x15 and its length field doubled
							// into bytes, capped at 30. Only the text bytes go through cipher, and
							// the results are written back in place.
							G.synbuf[p] = (byte)(((int)G.synbuf[p] ^ 0x15) & 0xff);
							hMax = (G.synbuf[p++] & 0x3f) * 2;
							if (hMax > 30)
								hMax = 30;
	
							for (int i = 0; i < hMax; i++)
								wptr[i] = G.synbuf[p + i];
							wptr = cipher(false, wptr, hMax);
							for (int i = 0; i < hMax; i++)
								G.synbuf[p + i] = wptr[i];
						
							p += hMax;
							G.wordcnt++;
						}
					}
	
					// The message is sent only after decoding finishes, so the first search never
					// sees a half-decoded buffer.
					prgDlg.dismiss();
					handler.sendEmptyMessage(0);
				}
			});
	
			thread.start();
		} else
			handler.sendEmptyMessage(0);

		edtx.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Enter key-down runs a search; returning true for the key-up as well
				// keeps Enter from reaching the field.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							serExec();
						}
						return true;
					}
				}
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In group view, a first tap on a row highlights it and a second tap on the same
				// row puts its text into the field and clears hitGcnt, so the next Exec searches
				// it as a new word.
				if (hMod) {
					if (spos[position] == 0)
						return;
					if (position == pos_sv) {
						edtx.setText(kCutStr(sStr[position]));
						hitGcnt = 0;
						pos_sv = -1;
					} else
						pos_sv = position;
					titleDsp(spos[position]);
					
					if (selPos > -1)
						view_sv.setBackgroundColor(bkcolor);
					selPos = position;
					view.setBackgroundColor(selcolor);
					view_sv = view;
				} else {
					// In list view, a tap opens the group of the tapped hit: sPage gives the group
					// number, whose saved offsets are loaded before drawing.
					hitPosSv = position;
					hMod = true;
					hitNo = sPage[position];
					phit = phit_sv[hitNo];
					phead[0] = phead_sv[hitNo][0];
					ptail[0] = ptail_sv[hitNo][0];
					phead[1] = phead_sv[hitNo][1];
					ptail[1] = ptail_sv[hitNo][1];
					listDsp();
					if (!inhbmsg)
						G.syncnt++;
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only group view has separator rows (spos 0); spos is not set in list mode.
				if (hMod && spos[position] == 0)
					return false;
				edtx.setText(kCutStr(sStr[position]));
				hitGcnt = 0;
				titleDsp(spos[position]);
				if (selPos > -1)
					view_sv.setBackgroundColor(bkcolor);
				selPos = position;
				view.setBackgroundColor(selcolor);
				view_sv = view;
				return false;
			}
		});

		exec.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Steps to the previous group, wrapping from the first to the last, e.g. hitNo 0
				// with 3 groups becomes 2.
				if (hitGcnt > 1) {
					if (hitNo > 0)
						hitNo--;
					else
						hitNo = hitGcnt - 1;
					phit = phit_sv[hitNo];
					phead[0] = phead_sv[hitNo][0];
					ptail[0] = ptail_sv[hitNo][0];
					phead[1] = phead_sv[hitNo][1];
					ptail[1] = ptail_sv[hitNo][1];
					C.l("前分類 " + hitNo + " " + phead[1] + " < "+ phead[0] + " *" + phit + " " + ptail[0] + " < " + ptail[1]);
					listDsp();
				} else
					M.Ctoast(" 検索された語句には\n他の分類はありません。");
				return true;
			}
		});

		copy.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
		    		// The search is rerun before toggling so that the saved groups match the
		    		// current field text; list view is offered only when there are at least two
		    		// groups.
		    		search();
		    		if (hMod) {
					if (hitGcnt > 1) {
						hMod = false;
						hitPos = hitPosSv;
						listStore();
					} else
						M.Ctoast(" 検索された語句には\n他の分類はありません。");
		    		} else {
		    			hMod = true;
		    			listDsp();
		    		}
				return true;
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Intent intent = new Intent();
		intent.setClassName(G.pack, G.pack + ".SynEnv");
		startActivity(intent);
		return super.onPrepareOptionsMenu(menu);
	}

	public void Menu(View v) {
		Intent intent = new Intent();
		intent.setClassName(G.pack, G.pack + ".SynEnv");
		startActivity(intent);
	}
	
	public void Slog(View v) {
		Intent intent = new Intent();
		intent.setClassName(G.pack, G.pack + ".Slog");
		startActivityForResult(intent, R.integer.LOG_REQUEST);
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A log pick sets the word and forces a fresh search by marking it changed. A yes from the
		// confirm dialog copies the hit row, using the clipboard fetched in Copy.
		if (requestCode == R.integer.LOG_REQUEST) {
			if (resultCode == RESULT_OK) {
				String log = data.getStringExtra("Log");
				edtx.setText(log);
				wordChg = true;
				hitGcnt = 0;
				serExec();
			}
		} else if (requestCode == R.integer.YESNO_REQUEST) {
			if (resultCode == RESULT_OK) {
				final String stext = kCutStr(sStr[hitPos]);
				clipboard.setText(stext);
				M.Ctoast("「"+ stext + "」\nをクリップボードに\nコピーしました。");
			}
		}
	}

	public void Edit(View v) {
		wordChg = true;
		hitGcnt = 0;
	}

	public void rd0(View v) {
		jstChange(0);
	}

	public void rd1(View v) {
		jstChange(1);
	}

	public void rd2(View v) {
		jstChange(2);
	}

	public void rd3(View v) {
		jstChange(3);
	}
	
	void jstChange(int p) {
		jst = p;
		search();
		if (hitGcnt > 0) {
			if (hMod)
				listDsp();
			else
				listStore();
		} else {
			titleDsp(0);
			M.Ctoast("検索語が見付かりません。");
		}
	}

	public void rd4(View v) {
		areaDsp(0);
	}

	public void rd5(View v) {
		areaDsp(1);
	}

	void areaDsp(int p) {
		area = p;
		listDsp();
	}

	public void Exec(View v) {
	    	// Moving from list view to group view sets hitNo to -1, so the advance in serExec
	    	// lands on group 0 instead of skipping it.
	    	if (hMod == false && wordChg == false) {
	    			hMod = true;
				hitNo = -1;
	    	}
		serExec();
	}

	void serExec() {
		// Ignored while the not-found message is still flashing.
		if (notf > 0)
			return;
		// With the word unchanged and fewer than two groups, there is nothing to step through:
		// search if there was no result, otherwise redisplay the single group.
		if (wordChg == false && hitGcnt < 2) {
			if (hitGcnt == 0)
				search();
			else {
				hitNo = 0;
				M.Ctoast(" 検索された語句には\n他の分類はありません。");
			}
			listDsp();
		} else {
		    	if (hitGcnt < 2 || wordChg == true) {
		    		wordChg = false;
		    		search();
				if (hitGcnt > 0) {
					if (hMod) {
						listDsp();
						hitPosSv = -1;
					} else {
						hitPos = -1;
						listStore();
					}
				} else {
					titleDsp(0);
					M.Ctoast("検索語が見付かりません。");
				}
		    	} else {
		    		// With the same word and two or more groups, each press moves to the next
		    		// group, wrapping to 0 after the last.
		    		if (hitNo < (hitGcnt - 1))
		    			hitNo++;
		    		else
		    			hitNo = 0;
		    		phit = phit_sv[hitNo];
		    		phead[0] = phead_sv[hitNo][0];
		    		ptail[0] = ptail_sv[hitNo][0];
		    		phead[1] = phead_sv[hitNo][1];
		    		ptail[1] = ptail_sv[hitNo][1];
				listDsp();
		    	}
		}
		if (!inhbmsg)
			G.syncnt++;
	}


	public void Copy(View v) {
		// Copying needs group view with at least one group; in list view the toast points to the
		// long press that switches views.
		if (hitGcnt < 1 || hMod != true) {
			M.Ctoast(hMod != true ? "実行出来ません。\n表示切替は長押しです。" : "実行出来ません。");
			return;
		}
		String stext;
		if (alone < 2) {
			clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			if (selPos > -1) {
				stext = kCutStr(sStr[selPos]);
				clipboard.setText(stext);
				M.Ctoast("「"+ stext + "」\nをクリップボードに\nコピーしました。");
			} else {
				stext = kCutStr(sStr[hitPos]);
				M.yesNoDB(activity, 0, "語句が選択されていませんが、\n検索ヒット語句\n「" + stext + "」\nをコピー（格納）しますか？");
			}
		} else {
			if (selPos > -1) {
				stext = kCutStr(sStr[selPos]);
				edtx.setText(stext);
				// Inserts the selected text into the host editor at the cursor; for example "abc"
				// with the cursor at 1 and stext "X" gives "aXbc".
				exedTxt = exedTxt.substring(0, G.ecurs) + stext + exedTxt.substring(G.ecurs);
				G.exed.setText(exedTxt);
				G.cpp = -1;
				finish();
				M.Ctoast("「" + stext + "」\nを入力しました。");
			} else
				M.Ctoast("語句が選択されていません。");

		}
	}

	public void Help(View v) {
			Intent intent = new Intent();
			intent.setClassName(G.pack, G.pack + ".Help");
			if (alone > 0)
				intent.putExtra("ClassName", getClass().getName());
			else
				G.hpg = 1;
			startActivity(intent);
	}

	public void Close(View v) {
		closeProc();
		finish();
	}

	private void closeProc() {
		// A negative mode stays negative; otherwise the current mode is kept for the next start.
		G.synjst = G.synjst < 0? -1 : jst;
		// Settings are saved only when running as its own app; the log is saved in every mode.
		if (alone == 0) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();  
			editor.putBoolean("synhit", G.synhit);
			editor.putInt("synjst", G.synjst);
			editor.putString("vern", G.vern);
			editor.commit();
		}
		G.syntx = "";
		if (blinkTimer != null)
			blinkTimer.cancel();
		logSave();
		G.rotate = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back goes through closeProc as Close does; the default handling then finishes the
		// activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				closeProc();

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (prgDlg != null)
			prgDlg.dismiss();
		if (blinkTimer != null)
			blinkTimer.cancel();

		int chg = getChangingConfigurations();
		C.l("getChangingConfigurations() :" + chg + " (" + String.format("0x%08x", chg) + ")");
		// Marks a close caused by rotation so the rest of the app can tell it apart from a normal
		// exit.
		if ((chg & ActivityInfo.CONFIG_ORIENTATION) > 0)
			G.rotate = true;
		C.l("G.rotate = " + G.rotate);
	}

	/**
	 * Scans every record once, keeping phead at the last group header before the first hit. The
	 * next group header after a hit closes that group into the saved arrays, so each group is
	 * saved at most once even with several hits. Results are capped at dMax hits.
	 */
	void search() {
		byte[] cptr = new byte[60];
		int p, i;
		byte bm;
		int hMax;
		int skp = 1;
		int kcount, klast = 0, g = 0;
		boolean matched;
		String text;
		byte[] wptr;
		int wcount;
		int relPending = 0;

		hitGcnt = 0;
		hitWcnt = 0;
		word = edtx.getText().toString();
		G.syntx = word;
		wptr = new byte[20];
		try {
			wptr = word.getBytes("Shift_JIS");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		wcount = word.length() * 2;
		notv = 0;
		// -1 in ptail and phit means "not yet found" for the current group.
		ptail[1] = -1; 
		ptail[0] = -1; 
		phit = -1;
		p = 0;
		for (i = 0; p < G.synbcnt; i++) {
			bm = G.synbuf[p];
			// kcount is 1 or 2 at a group header and 0 for a plain entry; 2 also starts a related
			// section, which is why phead[1] is moved only then.
			kcount = (bm & 192) >> 6;
			if (kcount > 0) {
				if (phit < 0) {
					phead[0] = p;
					if (kcount == 2)
						phead[1] = p;
				} else if (ptail[0] < 0) {
					ptail[0] = p;
					if (g > 0) {
						C.l("同義格納 " + hitGcnt + " " + i + " " + g + " " + phead[1] + " < "+ phead[0] + " *" + phit + " " + ptail[0] + " < " + ptail[1]);
						phit_sv[hitGcnt] = phit;
						phead_sv[hitGcnt][0] = phead[0];
						phead_sv[hitGcnt][1] = phead[1];
						ptail_sv[hitGcnt][0] = ptail[0];
						phit = -1;
						ptail_sv[hitGcnt][1] = ptail[1];
						g = 0;
						hitGcnt++;
						relPending = 1;
						ptail[1] = -1; 
						ptail[0] = -1; 
						phead[0] = p;
						if (kcount == 2) phead[1] = p;
					}
				}
				// A pending related-section end (relPending) is resolved by the next section header.
				// That header's position becomes ptail[1] for every group saved since klast.
				if (kcount == 2 && relPending > 0) {
					for (int j = klast; j < hitGcnt; j++) {
						ptail_sv[j][1] = p;
						C.l("関連語終端格納 " + j + " " + phead_sv[j][1] + " < "+ phead_sv[j][0] + " *" + phit_sv[j] + " " + ptail_sv[j][0] + " < " + ptail_sv[j][1]);
					}
					relPending = 0;
					klast = hitGcnt;
				}
			}
			p++;
			hMax = bm & 63;
			hMax = hMax * 2;
			if (hMax > 60)
				hMax = 60;
			// skp is the byte offset of the word within the entry's text, or -1 when the entry
			// does not contain it.
			skp = synbufSearch(p, hMax, wptr, wcount);
			if (skp > -1) {
				matched = false;
				// notv ends as the mode in force at the last entry containing the word, so with no
				// such entry the first not-found message is shown.
				notv = jst;
				// kcount now holds the entry's text length in bytes up to any bracketed tail, so
				// the bracket is ignored in matching.
				kcount = kCut(p, hMax);
				// For an entry of 4 characters (kcount 8) and a 2-character word (wcount 4):
				// prefix matches at skp 0, suffix at skp 4, and exact never matches because 8 is
				// not 4.
				switch (jst) {
					case 0:		// 部分
						if (skp <= kcount)
							matched = true;
						break;
					case 1:		// 先頭
						if (skp == 0 && kcount > wcount)
							matched = true;
						break;
					case 2:		// 後端
						if (skp == (kcount - wcount) && kcount > wcount)
							matched = true;
						break;
					case 3:		// 完全
						if (skp == 0 && kcount == wcount)
							matched = true;
						break;
				}
				if (matched == true) {
					for (int j = 0; j < hMax; j++)
						cptr[j] = G.synbuf[p + j];
					for (int j = hMax; j < 60; j++)
						cptr[j] = 0;
					text = "";
					try {
						text = new String(cptr, "Shift_JIS");
					} catch (UnsupportedEncodingException e) {
					}
					// hMax/2 characters keep only the entry's own text, since the Shift_JIS decode
					// of the zero padding adds trailing characters.
					text = text.substring(0, hMax/2);		// バイト単位から変換
					sStr[hitWcnt] = text;
					sPage[hitWcnt] = hitGcnt;
					hitWcnt++;
					if (hitWcnt >= dMax)
						break;
					if (phit < 0) {
						phit = p - 1;
					}
					g++;
				}
			}
			p += hMax;
		}
		// The end of the dictionary closes a group still open and the related section of the
		// groups saved since klast.
		if (hitWcnt < dMax) {
			// These steps are skipped when the hit limit stopped the scan early, so a group cut
			// short is not saved.
			if (phit >= 0) {
				phit_sv[hitGcnt] = phit;
				phead_sv[hitGcnt][0] = phead[0];
				phead_sv[hitGcnt][1] = phead[1];
				ptail_sv[hitGcnt][0] = p;
				hitGcnt++;
			}
			for (int j = klast; j < hitGcnt; j++)
				ptail_sv[j][1] = p;
		}
		// The first group becomes current and the word is logged; with no group at all, notf
		// starts the not-found flashing.
		if (hitGcnt > 0) {
			phit = phit_sv[0];
			phead[0] = phead_sv[0][0];
			phead[1] = phead_sv[0][1];
			ptail[0] = ptail_sv[0][0];
			ptail[1] = ptail_sv[0][1];
			hitNo = 0;
			logPush();
		} else
			notf = 1;
	}

	/**
	 * Walks the records between phead[area] and ptail[area] into rows. dr counts the rows before
	 * the hit, so the title shows its 1-based position.
	 */
	void listDsp() {
		int n;
		int dr = -1;
		byte[] cptr = new byte[100];
		hitPos = -1;
		int p = phead[area];

		dspCnt = 0;
		int i = 0;
		while (p < ptail[area]) {
			byte b = G.synbuf[p];
			// In the related-section view, a separator row (spos 0) precedes each header whose top
			// bits are 1.
			if (area == 1) {
				if (((b >> 6) & 3) == 1) {
					sStr[i++] = sep;
					spos[i - 1] = 0;
				}
			}
			if (p == phit) {
				dr = dspCnt;
				hitPos = i;
			}
			p++;
			// The length here is not capped, unlike during loading and searching.
			int hMax = (b & 63) << 1;
			for (n = 0; n < hMax; n++)
				cptr[n] = G.synbuf[p + n];
			for (n = hMax; n < 100; n++)
				cptr[n] = 0;
			String text = "";
			try {
				text = new String(cptr, "Shift_JIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sStr[i] = text.substring(0, hMax/2);
			C.l("ps,p = " + i + " " + p + " " + sStr[i]);
			spos[i] = ++dspCnt;
			p +=  hMax;
			i++;
		}

		lv.setAdapter(adapter);
		adapter.clear();
		for (n = 0; n < i; n++) {
			String dstr;
			AppData ad = new AppData();
			// Rows stay readable when the key is present, for the first eight rows, for the hit
			// row, or while G.syncnt is below 5; the toast is shown only once per activity.
			if (G.free == true || n < 8 || n == hitPos ||
				    	G.syncnt < 5)
				dstr = sStr[n];
			else {
				dstr = scramble(sStr[n]);
				if (!inhbmsg) {
					M.Ctoast("試用中は\n８語目以降は\n伏字表示されます。\nｱﾌﾟﾘ終了時の画面で\n制限解除出来ます。");
					inhbmsg = true;
				}
			}
			ad.setSyn(dstr);
			adapter.add(ad);
		}
		// Centres the hit when the list is longer than the visible rows: with lvrow 18 and hitPos
		// 20, row 12 goes to the top.
		int lip = lvrow >> 1;
		if (i > lvrow && hitPos > lip)
			lv.setSelection(hitPos - lip + 1);
		selPos = -1;
		titleDsp(dr + 1);
	}

	/**
	 * Fills the list with every hit, numbering the first hit of each group; later hits get blank
	 * padding of the number's width plus two, e.g. " 1 word" then three spaces before the next
	 * word.
	 */
	void listStore() {
		dspCnt = hitWcnt;
		AppData ad;
		String dstr;
		lv.setAdapter(adapter);
		adapter.clear();
		int n, lastPage = -1;
		for (n = 0; n < hitWcnt; n++) {
			ad = new AppData();
			if (sPage[n] != lastPage)
				dstr = String.format("%2d %s", sPage[n] + 1 , sStr[n]);
			else
				dstr = String.format("%s %s", "      ".substring(0, ("" + (sPage[n] + 1)).length() + 2), sStr[n]);
			ad.setSyn(dstr);
			adapter.add(ad);
			lastPage = sPage[n];
		}
		int lip = lvrow >> 1;
		if (n > lvrow && hitPos > lip)
			lv.setSelection(hitPos - lip + 1);
		selPos = -1;
		titleDsp(0);
	}

	/**
	 * c is the 1-based position of the hit row, or 0 when there is none. The area buttons are
	 * enabled only in group view, and the Copy button is relabelled for the mode.
	 */
	void titleDsp(int c) {
		String str1, str2, cptx;
		boolean bsw;
		if (hMod == true) {
			str1 = "類語 '" + jsttx[jst] + "' ";
			str2 = " [" + c + " /" + dspCnt + "]";
			str1 = str1 + (hitNo + 1) + " /" + hitGcnt;
			cptx = "コピー";
			bsw = true;
		} else {
			str1 = "類語 '" + jsttx[jst] + "' " + hitGcnt + "分類 " + hitWcnt + "語ﾋｯﾄ";
			str2 = "";
			cptx = "順次へ";
			bsw = false;
		}
		titl.setText(str1 + str2 + "　" + M.comma(G.wordcnt + 2008) + "語" + (G.free? "" : " " + G.syncnt + "/5"));

		TextView tv = ((TextView)findViewById(R.id.rdGrp1Tx));
		tv.setEnabled(bsw);
		radioButtons1[0].setEnabled(bsw);
		radioButtons1[1].setEnabled(bsw);
		copy.setText(cptx);
	}

	/**
	 * Adds the word to the search log unless it is empty, the same as the last pushed word, or
	 * already logged. When full, the oldest entry is dropped by shifting the others down.
	 */
	void logPush() {
		String lword = edtx.getText().toString();
		if (lword.length() == 0)
			return;
		if (lword.equals(word_sv))
			return;
		word_sv = lword;
		boolean chk = false;
		for (int i = 0; i < G.logcnt; i++) {
			if (lword.equals(G.log[i])) {
				chk = true;
				break;
			}
		}
		if (chk)
			return;
		if (G.logcnt >= G.logmax) {
			for (int i = 1; i < G.logmax; i++)
				G.log[i - 1] = G.log[i];
			G.logcnt--;
		}
		G.log[G.logcnt] = lword;
		G.logcnt++;
	}

	/**
	 * Writes log entries 0 to G.logcnt-1 and removes the keys from there up to G.logmax, so
	 * entries from a longer earlier log do not come back on the next start.
	 */
	void logSave() {
		String pitem;
		if (prefEditor == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefEditor = prefs.edit();
		}
		for (int j = 0; j < G.logmax; j++) {
			pitem = "Syn_" + j;
			if (j < G.logcnt)
				prefEditor.putString(pitem, G.log[j]);
			else
				prefEditor.remove(pitem);
		}

		prefEditor.putInt("Syn_cnt", G.logcnt);
		prefEditor.commit();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measures the first row to estimate how many rows fit; values outside 6 to 49 keep the
		// previous lvrow.
		if (hasFocus && dspCnt > 0) {
			int listV_Height = lv.getHeight();

			// ListViewアイテムのView 
			View item_view = lv.getAdapter().getView(0, null, null);

			// ListViewアイテムの高さ(px)を設定 
			int item_MeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			item_view.measure(item_MeasureSpec, item_MeasureSpec);
			int item_view_Height = item_view.getMeasuredHeight();

			if (listV_Height > 0 && item_view_Height > 0) {
				int rd = listV_Height / item_view_Height;
				if (rd > 5 && rd < 50)
					lvrow = rd;
				}
		}
	}

	/**
	 * Returns the byte offset of the first match of csrc in the len bytes at pnt, stepping two
	 * bytes so a match never starts inside a character; for example, a word matching the third
	 * character returns 4.
	 */
	public int synbufSearch(int pnt, int len, byte[] csrc, int size) {
		if (len < 1 || size < 1 || len < size || csrc.length < 2)
			return -1;
		int i, p = 0;
		int max = len - size + 1;
	
		// Compares two bytes (one double-byte character) at a time
		while (p < max) {
			for (i = 0; i < size; i += 2) {
				if (G.synbuf[pnt + p + i] != csrc[i])
					break;
				if (G.synbuf[pnt + p + i + 1] != csrc[i + 1])
					break;
				if (i == size - 2)
					return p;
			}
			p += 2;
		}
		return -1;
	}

	/**
	 * Returns the byte length of the text up to the first two-byte pair 0x81 followed by 0x69 or
	 * 0x6d, or len when no such pair is found.
	 */
	private int kCut(int p, int len) {
		for (int i = 0; i < len; i += 2) {
			if ((G.synbuf[p + i] & 0xff) == 0x81) {
				int byt = G.synbuf[p + i + 1] & 0xff;
				if (byt == 0x69 || byt == 0x6d) {
					len = i;
					break;
				}
			}
		}
		return len;
	}

	/**
	 * Cuts the text at the first U+FF08, then at the first U+FF3B. A character at index 0 is left
	 * in place because pos must be above 0.
	 */
	private String kCutStr(String text) {
		int pos = text.indexOf((char) 0xff08);
		if (pos > 0) {
			text = text.substring(0, pos);
		}
		pos = text.indexOf((char) 0xff3b);
		if (pos > 0)
			text = text.substring(0, pos);
		return text;
	}

	/**
	 * Keeps the leading run of one script class, with 々 counted as kanji; for example "漢字かな" gives
	 * "漢字". An empty string comes back empty.
	 */
	String wordLimit(String s) {
		char c; 
		int type, prev = 0;
		int l2, l = s.length();
		for (l2 = 0; l2 < l; l2++) {
			c = s.charAt(l2);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				type = 2;				// Kanji
			else if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA)
				type = 0;				// Hiragana
			else if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA)
				type = 1;				// Katakana	
			else if (c == '々')
				type = 2;				// Kanjiの一部(繰り返し記号)扱い
			else
				type = 3;				// それ以外

			if (l2 > 0 && type != prev)
				break;
			prev = type;
		}
		if (l2 == 0)
			l2 = l;
		return s.substring(0, l2);
	}
	
	/**
	 * Holds the display text of one list row.
	 */
	public class AppData {
		private String synonym = null;
	 
		public String getSyn() {
			return synonym;
		}
		public void setSyn(String synonym) {
			this.synonym = synonym;
		}
	}

	/**
	 * Adapter over the AppData rows; getView reuses row views through ViewHolder and colours each
	 * row from the activity's hitPos and selPos.
	 */
	public class Ladpt extends ArrayAdapter<AppData> {
		// リストの内容になるアプリデータを保持しておく
		private List<AppData> appList = null;

		public Ladpt(Context context, int textViewResourceId,
		  List<AppData> objects) {
			super(context, textViewResourceId, objects);
			this.appList = objects;
		}
	 
	 	private class ViewHolder {
			TextView synonym;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
	    	        	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	        view = inflater.inflate(R.layout.sitem, null);
		    	        holder = new ViewHolder();
    	        holder.synonym = (TextView)view.findViewById(R.id.synitem);

		    	        view.setTag(holder);
			} else {
    	    	        holder = (ViewHolder)view.getTag();
			}
	 
			AppData item = getItem(position);
			holder.synonym.setText(item.getSyn());
			// Colour is set for every row, because a reused view would otherwise keep the colour
			// of its previous position.
			if (position == hitPos)
				view.setBackgroundColor(hitcolor);
			else if (position == selPos)
				view.setBackgroundColor(selcolor);
			else
				view.setBackgroundColor(bkcolor);
			return view;
		}
	 
		@Override
		public int getCount() {
			return appList.size();
		}
	 
		@Override
		public AppData getItem(int position) {
			return appList.get(position);
		}
    }

	/**
	 * Counts down nearly forever and drives two animations on each 500 ms tick: the
	 * remaining-groups count on the Exec button and the not-found flashing in the word field.
	 */
	public class BlinkTimer extends CountDownTimer {

		public BlinkTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		@Override
		public void onFinish() {	// dummy
		}

		@Override
		public void onTick(long millisUntilFinished) {	// 0.5(500) sec間隔でコール
			final int size[] = { 26, 23, 20, 17 } ;
			// blink cycles 0, 1, 2: 1 shows the count of groups after the current one, 0 blanks it
			// and 2 leaves it. blink 3 marks that the plain label has already been restored.
			if (hitGcnt > 1) {
				blink++;
				if (blink > 2)
					blink = 0;
				int remain = hitGcnt - hitNo - 1;
				String remd = String.valueOf(remain);
				// More digits give a smaller text size; a remainder of 4999 has 4 digits and takes
				// the last size.
				exec.setTextSize(size[remd.length() - 1]);
				if (blink == 1)
					exec.setText("残 " + remain);
				if (blink == 0)
					exec.setText("　");
			} else if (blink < 3) {
				exec.setTextSize(size[0]);
				exec.setText("検 索");
				blink = 3;
			}
			// notf 1, 3 and 5 show the word and 2 and 4 the message, then it returns to 0 after
			// about three seconds, leaving the word in the field.
			if (notf > 0) {
				if ((notf % 2) > 0)
					edtx.setText(word);
				else
					edtx.setText(notw[notv]);
				notf++;
				if (notf > 5)
					notf = 0;
			}
		}
	}

	/**
	 * Each byte is rotated by an amount taken from k, chosen from the byte's set-bit count XORed
	 * with its index. A rotation keeps the set-bit count, so reversing it finds the same amount.
	 * The result is a new 100-byte array.
	 */
	byte[] cipher(boolean modeEn, byte[] wrd, int wcount) {
		byte[] c = new byte[100];
		int i, r, s, v;
		byte[] k = { 6, 5, 7, 1, 4, 0, 2, 3 };
		byte bb;
		for (r = 0; r < wcount; r++) {
			s = 1;
			v = 0;
			bb = wrd[r];
			// Counts the set bits of the byte
			for (i = 0; i < 8; i++) {
				v += (bb & s) != 0? 1 : 0;
				s = s << 1;
			}
			i = (v ^ r) & 7;
			c[r] = byteRotate(modeEn, bb, k[i]);
		}
		return c;
	}

	/**
	 * modeEn false rotates left by r and true rotates right; for example 0x81 rotated left by 1 is
	 * 0x03. r of 0 returns the byte unchanged.
	 */
	byte byteRotate(boolean modeEn, byte b, int r) {
		byte a = 0;
		int k;
		k = 0x000000ff & b;
		if (!modeEn)
			a = (byte)((k << r & 0xff) | (k >> (8 - r)));
		else
			a = (byte)((k << (8 - r) & 0xff) | (k >> r));
		return a;	
	}

	/**
	 * Keeps the first character and replaces each of the others with ＊; separator rows are
	 * returned as they are.
	 */
	String scramble(String s) {
		String str = s.substring(0, 1);
		int l = s.length();
		if (!s.equals(sep)) {
			if (l > 1)
				for (int i = 1; i < l; i++)
					str += "＊";
		} else
			str = s;
		return str;
	}

	/**
	 * Reads the raw resource "ved_lib" into G.synbuf with one read call and returns the byte
	 * count, or 0 when the resource is absent.
	 */
	public int getSyn() {
		Resources res = getResources();
		int len = 0;
		int rid = res.getIdentifier("ved_lib", "raw", G.pack);
		if (rid == 0)
			return len;
		InputStream is = res.openRawResource(rid);
		try {
			len = is.read(G.synbuf);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * Builds hex text of the first max bytes with a space after every second byte. There is no
	 * zero padding, so {0x81, 0x0a} gives "81a ".
	 */
	String hexChange(byte[] b, int max) {
		int i, j;
		String ps = "";
		for (i = 0; i < max; i++) {
			j = b[i] & 0xff;
			ps += Integer.toHexString(j) + (i % 2 == 0? "" : " ");
		}
		return ps;
	}
}

/*
 * Lists the search history kept in G.log, newest entry at the top, and lets the user pick or
 * delete entries. Only the first G.logcnt slots of G.log are live, with the oldest at index 0, so
 * list position p maps to G.log[logcnt - p - 1]. A tap returns the chosen string to the caller
 * under the "Log" extra and closes the screen. A long press or the Clear button opens a yes/no
 * dialog through M.yesNoDB. Its answer comes back in onActivityResult, which edits G.log and
 * G.logcnt and redraws the list with logDsp.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Slog extends Activity {
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	ListView lv;
	Activity ac;
	TextView titl;
	ArrayAdapter<String> adapter;

	/**
	 * List position of the last long-pressed row, kept until the delete confirmation comes back.
	 */
	int longpos;

	ArrayList<String> items = new ArrayList<>();

	public void onCreate(Bundle savedInstanceState) {
		if (!G.stbd)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slog);
		adapter = new ArrayAdapter<String>(this, R.layout.sitem, R.id.synitem, items);
		adapter.setDropDownViewResource(R.layout.sitem);
		titl = (TextView)findViewById(R.id.Titl);
		lv = (ListView)findViewById(R.id.listV);

		logDsp();

		ac = this;
		//タッチ時
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				C.l("タッチ " + position);
				Intent at = new Intent();
				at.putExtra("Log", G.log[G.logcnt - position - 1]);
				setResult(RESULT_OK, at);
				finish();
			}
		});
		//長押し時
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				C.l("長押タッチ " + position);
				longpos = position;
				String s = G.log[G.logcnt - position - 1];
				M.yesNoDB(ac, 0, "「" + s + "」\n" + "を削除しますか？");
				return true;
			}
		});
}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog's reply arrives here, and its "Num" extra is the code that was given to
		// M.yesNoDB: 0 deletes one entry, 1 asks again, 2 clears all.
		if (requestCode == R.integer.YESNO_REQUEST && resultCode == RESULT_OK) {
			int yes;
			yes = data.getIntExtra("Num", -1);
			switch (yes){
			case 0:	//選択単語削除
				String s = G.log[G.logcnt - longpos - 1];
				// Every newer entry is shifted down one slot over the removed index. For example,
				// with logcnt 5 and longpos 1, index 3 is removed by copying log[4] into log[3].
				// Position 0 is the newest slot, so it needs no shift and only the count drops.
				if(longpos > 0){
					for(int i = G.logcnt - longpos; i < G.logcnt; i++){
						C.l("選択履歴削除 = i, G.log[i] " + i + " " + G.log[i]);
						G.log[i -1] = G.log[i];
					}
				}
				G.logcnt--;
				M.Ctoast("「" + s + "」\nを削除しました。");
				logDsp();
				break;
			case 1:	//履歴一括削除
				// Clearing everything takes a second confirmation, which is answered as case 2.
				M.yesNoDB(ac, 2, "削除すると元に戻せません。\n\n" +"本当に削除してもいいんですね？");
				break;
			case 2:
				G.logcnt = 0;
				M.Ctoast("検索の全履歴を削除しました。");
				logDsp();
				break;
			}
		}
	}

	void logDsp(){
		// Rows are rebuilt from scratch, walking G.log backwards so the newest entry comes first,
		// and the title shows the count against G.logmax.
		lv.setAdapter(adapter);
		adapter.clear();
		for(int i = G.logcnt - 1; i >= 0; i--){
			adapter.add(G.log[i]);
		}
		titl.setText("検索履歴　" + G.logcnt + " / " + G.logmax);
	}

	//全履歴削除
	public void Clear(View view) {
		M.yesNoDB(ac, 1, "検索の全履歴を削除しますか？");
	}

	//閉じる
	public void Close(View view) {
		finish();
	}
}

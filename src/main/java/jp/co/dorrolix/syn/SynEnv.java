package jp.co.dorrolix.syn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

public class SynEnv extends Activity {
	TextView titl;
	RadioButton [] rb = new RadioButton[4];

	public void onCreate(Bundle savedInstanceState) {
		if (!G.stbd)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synenv);

		titl = (TextView)findViewById(R.id.Titl);

		PackageManager packageManager = getPackageManager();
		String ver = "";
		int verc = 0;
		// If the package lookup throws, the version shows as an empty name and code 0.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			ver = packageInfo.versionName;
			verc = packageInfo.versionCode;
		} catch (Exception e) {
		}
		String dsp = "<small><small>" + getString(R.string.Copyright) + " ver." + ver + " - " + verc +
				"<br><br></small></small>" +	getString(R.string.app_name) + " <small>起動時動作設定";

		titl.setText(Html.fromHtml(dsp));
		// Buttons are found by the resource names rb0 to rb3, so the layout must define all four
		// ids.
		for(int i=0; i < 4; i++){
			int j = getResources().getIdentifier("rb" + i, "id", getPackageName());
			rb[i]=(RadioButton)findViewById(j);
		}

		rb[0].setChecked(!G.synhit);
		rb[1].setChecked(G.synhit);
		// Only the sign of G.synjst is shown here: a negative value checks rb2 and anything else
		// checks rb3. OK writes back -1 or 0 accordingly.
		if(G.synjst < 0){
			rb[2].setChecked(true);
		}else{
			rb[3].setChecked(true);
		}
	}

//OK
	public void OK(View view) {
		G.synhit = rb[1].isChecked();
		if(rb[2].isChecked()){
			G.synjst = -1;
		}else{
			G.synjst = 0;
		}
		finish();
	}

	//ヘルプ
	public void Help(View view) {
		Intent at = new Intent();
		at.setClassName(G.pack, G.pack + ".Help");
		// Packages whose name ends in "ved" get this class name as an extra; otherwise the Help
		// page is chosen through G.hpg.
		if(G.pack.endsWith("ved")){
			at.putExtra("ClassName",this.getClass().getName());
		}else{
			G.hpg = 3;
		}
		startActivity(at);
	}

	//閉じる
	public void Close(View view) {
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opening the options menu closes this screen instead of showing a menu.
		finish();
		return super.onPrepareOptionsMenu(menu);
	}
}

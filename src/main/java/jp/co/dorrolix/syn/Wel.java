/*
 * Full-screen welcome screen. It shows a title taken from the starting Intent's "Title" extra and
 * a body read from the raw resource "wel" in package G.pack. Pressing Back opens the Help screen
 * with G.hpg set to 1 and closes this one, rather than simply returning.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Wel extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wel);
		TextView titl = (TextView)findViewById(R.id.Title);
		TextView tv = (TextView)findViewById(R.id.Text);

		Intent it = getIntent();
		titl.setText(it.getStringExtra("Title"));

		//表示テキストはrawリソースから読み込む
		Resources res=this.getResources();
		// The resource is looked up by name in G.pack rather than this package's own name.
		int ResourceID = res.getIdentifier("wel", "raw", G.pack);
		String wel = "";
		try {
            InputStream inputStream = res.openRawResource(ResourceID);
            // The whole resource is read in one call, sized by available(), and decoded with the
            // platform default charset.
            byte [] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            wel = new String(buff);
            inputStream.close();

        }catch (IOException e) {}
		// The first character of the loaded text is skipped before display.
		tv.setText(wel.substring(1));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only the key-down of Back is acted on; every event, Back included, is still passed to
    	// the superclass afterwards.
    	switch (event.getAction()){
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
        		Intent at = new Intent();
        		at.setClassName(G.pack, G.pack + ".Help");
        		// The shared page index is set before Help starts, and this screen finishes so
        		// Back from Help does not return here.
        		G.hpg=1;
        		startActivity(at);
        		finish();
        		break;
            }
            break;
       }
		return super.dispatchKeyEvent(event);
    }
}

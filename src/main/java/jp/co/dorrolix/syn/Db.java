/*
 * Shows a modal message screen whose text and buttons come from the extras "Mesg", "YN" and "Num"
 * set by M's mesgDB, yesDB and yesNoDB. Only Yes, and only when a number was given, returns
 * RESULT_OK carrying that number back to the caller's onActivityResult.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Db extends Activity {
	Intent data;
	int num;
	TextView messageView;
	boolean yesno;
	
	//------------------------------------------------------- onCreate 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The window flag is added before setContentView; fullscreen is skipped when G.stbd is
    	// set.
    	if( !G.stbd ) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.db);
        
        messageView = (TextView)findViewById(R.id.Str);
        // The line-spacing multiplier is 1.2, raised to 1.3 when a custom typeface is in G.typf.
        float spc = 1.2f;
        if( G.typf!= null ){
            messageView.setTypeface(G.typf);spc = 1.3f;
        }
        messageView.setLineSpacing(1,spc);
        
    	Intent intent = getIntent();
    	
    	yesno = intent.getBooleanExtra("YN", false);
    	num = intent.getIntExtra("Num", -1);
    	// Without YN the dialog keeps one confirm button, and the No button is removed from the
    	// layout.
    	if( !yesno ){
           ((Button) findViewById(R.id.Yes)).setText("確 認");
           ((Button) findViewById(R.id.No)).setVisibility(View.GONE);
    	}
    	
    	String mesg = intent.getStringExtra("Mesg");
    	messageView.setText(mesg);
    	
    	data = new Intent();
    }
  //------------------------------------------------------- Yes 
    public void Yes(View v) {
    	// For example, yesDB(…, 0, …) gives RESULT_OK with Num 0. mesgDB passes no Num, so num is
    	// -1 and finish() returns RESULT_CANCELED with no data Intent.
    	if( num>-1 ){
    		data.putExtra("Num", num);
    		setResult(RESULT_OK, data);
    	}
    	finish();
    }
  //------------------------------------------------------- No 
    public void No(View v) {
    	setResult(RESULT_CANCELED, data);    	
    	data.putExtra("Num", num);
    	finish();
    }
  //------------------------------------------------------- 
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      // Passes key events straight through; nothing is intercepted.
      return super.dispatchKeyEvent(event);
    }
  //-------------------------------------------------------------- 
}

/*
 * A three-page help screen. The current page lives in G.hpg, so it is kept between visits. A
 * one-finger horizontal swipe steps through the pages with wrap-around, and a two-finger pinch
 * changes the font size in G.hfsz. Every change calls setPage, which re-inflates the page layout
 * and reloads the page text from a raw resource.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Help extends Activity{

	/**
	 * xpsv is the x at the last page change, fsdis is the finger spread at the last size step, and
	 * wsz is the screen width used for thresholds.
	 */
	int xpsv; 
	int fsdis;
	int wsz;
    final int pgmax = 3;
    /**
     * Lowercased, these names are the raw resources m, syn and synenv, one per page; hTitles gives
     * the matching titles.
     */
    final String cNames[]= {"M","Syn","SynEnv"};
    final String hTitles[]= {"概 要","類語一覧","類語一覧・設定"};
	int xpdown;
	int ypdown;
	boolean multi = false;
	boolean movef = false;
	long time = 0;

    //------------------------------------------- onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    //-------------------------------------------------------------
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    super.onCreate(savedInstanceState);
	    //------------------------------
	    
        setPage(G.hpg);
	    // Stretches the window to the full screen in both directions.
	    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
	    
	   	WindowManager windowManager = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
	    // The display width scales the gesture thresholds below.
	    wsz = display.getWidth();
	}
	
	
    //----------------------------------------- 	タッチ
    @Override
    public boolean dispatchTouchEvent(MotionEvent motion) {
    
	int x,vdis;
    
	switch(motion.getAction() & MotionEvent.ACTION_MASK)
    {
        case MotionEvent.ACTION_DOWN:
        		movef = false;
        		xpdown = xpsv = (int) motion.getX();
        		ypdown = (int) motion.getY();
        		time = motion.getEventTime();
            	break;
        case MotionEvent.ACTION_POINTER_DOWN: 
        		// Records the spread between the first two pointers when the second finger lands;
        		// points (0,0) and (300,400) give 500.
        		int xs[] =new int[2];
        		int ys[] = new int[2];
        		
        		for( int i=0; i<2; i++ ){
    				xs[i] = (int)motion.getX(i);
    				ys[i] = (int)motion.getY(i);
        		}
        		
            	vdis = xs[0] - xs[1];
            	int h = ys[0] - ys[1]; 
            	
            	fsdis = (int) Math.sqrt(vdis*vdis + h*h);
				
            	multi = true;
            	
            	break;
        case MotionEvent.ACTION_MOVE: 
        	if( !multi ){
        		x = (int) motion.getX();
        		boolean pgsv = false;
        		// The swipe threshold is a seventh of the width, so 154 px on a 1080 px screen.
        		vdis = wsz/7;
				if( x-xpsv > vdis ){
					G.hpg++;
					// Page numbers wrap, so going past 3 returns to 1 and going below 1 returns to
					// 3.
					if( G.hpg>pgmax )G.hpg = 1;
					pgsv = true;
				}
			    if( xpsv-x > vdis ){
			    	G.hpg--;
			    	if( G.hpg<1 )G.hpg = pgmax;
					pgsv = true;
			    }
			    // The page is redrawn only if the finger stayed within 50 px vertically of where
			    // it went down; xpsv is then reset so the next swipe is measured from here.
			    if( pgsv && Math.abs(((int)motion.getY()-ypdown)) < 50 ){   
			           setPage(G.hpg);
			           xpsv = x;
					   movef = true;
			    }
        	} else {//--------------------- multi
        		int pointerCount = motion.getPointerCount();
        		if( pointerCount == 2 ){
        			xs = new int[pointerCount];
        			ys = new int[pointerCount];
        			
        			for( int i=0; i<pointerCount; i++ ){
        				xs[i] = (int)motion.getX(i);
        				ys[i] = (int)motion.getY(i);
        			}
        			vdis = xs[0] - xs[1];
        			h = ys[0] - ys[1];
                	x = (int) Math.sqrt(vdis*vdis + h*h);
                	
    				vdis = Math.abs(x-fsdis);
					// A dead zone of a thirtieth of the width (36 px on 1080 px) stops small
					// finger jitter from changing the size.
					if( vdis < wsz/30 ) break;
					boolean fs = false;
					// Changes the size by at most one step per move event, clamped to 20..70.
					if( x-fsdis > 0 && G.hfsz < 70 ) {
						G.hfsz++;
						fs = true;
					}
					if( x-fsdis < 0 && G.hfsz > 20 ) {
						G.hfsz--;
						fs = true;
					}
					if( fs ) {   
						// Moves the baseline to the current spread, so the next step needs another
						// full dead-zone change.
						fsdis = x;
				        setPage(G.hpg);
					    movef = true;
					}
        		} 
        	}  
        	
    		break;
        case MotionEvent.ACTION_UP:
        	// Lifting the first finger ends pinch mode, and the next gesture is read as a swipe
        	// again.
        	multi = false;
    		break;
    }
    
	return super.dispatchTouchEvent(motion);
    }	
    //----------------------------------------- setPage
    void setPage( int p ){
    	
    	String pp = "s";
    	// Page 1 has its own layout help1, while pages 2 and 3 share the layout named helps; both
    	// are looked up by name.
    	if( p == 1 ) pp = "1";

    	setContentView(getResources().getIdentifier( "help" + pp,"layout", G.pack ));	 
	 
	    TextView pageview = (TextView)findViewById(R.id.Page);
	    TextView titleview = (TextView)findViewById(R.id.Title);
	    TextView textview = (TextView)findViewById(R.id.Text);
	    pageview.setText("操作説明　p." + p +" /"+pgmax);
	    // p is 1-based, so it is decremented to index hTitles and cNames.
	    titleview.setText("『"+hTitles[p-1]+"』");
		 
	    if( p == 1 ){//-- VersionName
			String vNam = "";
			int vCod = 0;
			PackageManager pm = getPackageManager();
			PackageInfo pinfo;
			try {
				// If the package lookup fails, the screen shows an empty version name and code 0.
				pinfo = pm.getPackageInfo(G.pack,PackageManager.GET_ACTIVITIES);
				vNam = pinfo.versionName;
				vCod = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			TextView  vv = (TextView)findViewById(R.id.Ver);
	    	vv.setText("Ver."+ vNam +" - "+vCod);
	 	}
	    // The first character of the raw text is always dropped before display.
	    textview.setText(getHelp(p, this.getResources()).substring(1));
	    // Text size is half of G.hfsz, in scaled pixels.
	    textview.setTextSize(G.hfsz/2);
		
   }
    
   //-------------------------------------------------- getHelp
   public String getHelp(int p, Resources res) {
		String s="";

		int raw_id = res.getIdentifier(cNames[p-1].toLowerCase(),
				"raw", G.pack);
		try {
			InputStream ins = res.openRawResource(raw_id);
			// The buffer is sized from available() and filled with a single read; on an
			// IOException, s keeps whatever was assigned before the failure.
			byte[] buf = new byte[ins.available()]; 
			ins.read(buf);
			// Decodes with the platform default charset.
			s = new String(buf);
			ins.close();
		} catch (IOException e) {
		}
		return s;
   }
  //*************************************************************  
}

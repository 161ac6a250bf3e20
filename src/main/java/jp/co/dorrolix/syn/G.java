/*
 * Holds app-wide state as static fields: settings, paths, buffers and counters that other screens
 * read and write, mostly reset by Globals.GlobalsAllInit. It also derives the purchase key:
 * keyGenShort turns the device's ANDROID_ID into a decimal string, and keyGen pads that string to
 * 16 characters.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.graphics.Typeface;
import android.provider.Settings;
import android.widget.EditText;

class G {
	
	 public static boolean free;
	 public static boolean rotate;
	 public static String pack;
	 public static String vern;
	 public static String key;
	 public static String keypath;

	 public static boolean synhit;
	 public static int wordcnt = 0;
	 public static int ecurs;
	 public static EditText exed;
	 public static int synjst;
	 public final static int synbs = 900000; 
	 /**
	  * Allocated once, at class load, with a fixed 900000 bytes.
	  */
	 public static byte synbuf[] = new byte[synbs];
	 public static int synbcnt;
	 
	 public final static int logmax = 50; 
	 /**
	  * A fixed array of logmax (50) entries; logcnt is reset to 0 by GlobalsAllInit.
	  */
	 public static String log[] = new String[logmax];
	 public static int logcnt;
	 public static int syncnt;
	 public static String syntx;
	 public final static int synmax = 5;
	 public static StringBuffer tbuf = new StringBuffer();

	 public static int tpt;
	 public static int tsz;
	 public static int cpp;
	 public static boolean stbd = false;
	 public static Typeface typf = null;

	 public static int hpg;
	 public static int hfsz;

	 /** 現状は16桁での生成**/
	 public static String keyGen(Activity activity, int base) {
		String key = keyGenShort(activity, base);	
		int keylen = key.length();
		// Pads by appending five zeros and cutting to 16; for example "1234567890123" (13 chars)
		// becomes "1234567890123000". Keys of 16 or more characters are returned unchanged.
		if( keylen<16 ) { //-- generate key 16文字に正規化
			key = (key+"00000").substring(0, 16);
			C.l("Key16桁正規化：" + keylen+" → " +key);  
		}
		return key;
	 }
  //---------------------------------------------------------------------
	 public static String keyGenShort(Activity activity, int base) {
		String  ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an ANDROID_ID, every such device gets the same fixed 16-digit key.
		if( ANDROID_ID == null ) return "0123456789012345";
		String regKEY = enCrypt(ANDROID_ID, base);
		C.l("\nBace:"+ base + " " + ANDROID_ID + " → "+ regKEY);	
		return	regKEY;
	 }
  //---------------------------------------------------------------------
	 private static String enCrypt(String str, int base){ 
		int i,len;
		long ans=0;

		len = str.length() -1;
		if( len>16 )len = 16;
        for( i=0; i<= len; i++){ 
          ans = ans * base;
          ans += str.charAt(i)%base;
        } 
        return String.valueOf(ans);
	 }
  //---------------------------------------------------------------------
}

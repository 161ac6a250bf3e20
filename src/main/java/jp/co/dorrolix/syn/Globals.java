/*
 * Application subclass whose GlobalsAllInit puts G's shared fields back to their starting values.
 * M calls it on creation, unless G.rotate is set.
 */
package jp.co.dorrolix.syn;

import android.app.Application;
import android.os.Environment;

public class Globals extends Application{

    //------------------------------------ GlobalsAllInit
    public void GlobalsAllInit() {
        G.free = false;
        G.pack = getPackageName();
        
        //------------------ Syn
        G.synhit = false;
        G.synjst = 0;
        G.logcnt = 0;
        G.syncnt = 0;
        G.syntx = "";
        //------------------ display
        G.rotate = false;
        
        //------------------ help
        G.hpg = 1;
        // The default help text size; Help keeps it between 20 and 70 and draws at half of it, so
        // 38 gives 19.
        G.hfsz = 38;
        
        //-------------------- path
        G.keypath = Environment.getExternalStorageDirectory().getPath() + "/jp/co/dorrolix/";
        
    }
  //*****************************************************    

}

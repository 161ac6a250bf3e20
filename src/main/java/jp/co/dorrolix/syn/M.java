/*
 * Entry screen. On creation it resets G through Globals, builds the custom toast view and checks
 * for storage write permission. If permission is granted it starts Syn for a result. If not, it
 * shows a Db dialog whose Yes leads to the system permission request and then to a second dialog
 * that starts Syn. When Syn returns and the app is not free, the billing service is bound so the
 * Bill button can start a purchase. A successful purchase result saves the key file and then
 * consumes the purchase.
 */
package jp.co.dorrolix.syn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class M extends Activity {

    /**
     * Static so Ctoast and the Bill calls can reach the view and activity without a reference;
     * they are set in onCreate.
     */
    static View CtLayout;
	static TextView CtText;
	private static Activity activity;

	private final int REQUEST_PERMISSION = 1000;
	    
	/**
	 * A ring of ten recent results from comma; bufferIndex wraps from 9 back to 0.
	 */
	static String[] numberBuffer = new String[10];
	static int bufferIndex;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.m);
        
        // When G.rotate is set, none of the setup below runs, and CtText and activity keep their
        // earlier values.
        if( G.rotate ) return;
         
        ((Globals) this.getApplication()).GlobalsAllInit();
        
        activity = this;
        //-------------- Ctoast
        CtLayout = getLayoutInflater().inflate(R.layout.toast, null);
        CtText = (TextView)CtLayout.findViewById(R.id.text);
        
        //-------------- Call Syn
        if (checkPermission()) {
           Intent intent = new Intent();
           intent.setClassName(G.pack, G.pack+".Syn");
           startActivityForResult(intent, R.integer.SYN_REQUEST);
        } else {
           // Num 0 makes the Yes press come back into onActivityResult under case 0.
           M.yesDB(activity, 0,
      		     "お願い。\n"+
      		     "本アプリはストレージのフォルダを操作します。\n" +
      		     "Android6.0以降、フォルダ操作にあたって、インストール後にもユーザの許諾が必要となりました。\n\n" +
      		     "次に開くシステムの画面で、アクセス「許可」をタップしてください。\n");
           
      	}
    }
    //************************************************
    public boolean checkPermission(){
        C.l("checkPermission()");
        //既に許可している
        if (ActivityCompat.checkSelfPermission(this,
                 Manifest.permission.WRITE_EXTERNAL_STORAGE)
                      == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    //************************************************
    private void requestPermission(){
    	
         C.l("REQUEST_PERMISSION："+ checkPermission());       

                 //拒否していた場合の処理
                 if(ActivityCompat.shouldShowRequestPermissionRationale(
                 		this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                     // Both branches send the same request with code REQUEST_PERMISSION.
                     ActivityCompat.requestPermissions(this,new String[]{
                             Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          REQUEST_PERMISSION);
                 } else {
                     ActivityCompat.requestPermissions(this,new String[]{
                             Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          REQUEST_PERMISSION);
               }

        }
     
    //----------------------------------------- Bill    
     public void Bill(View v){
    
        C.l("Bill -------------------------------");
    	
       	// Does nothing useful until Bill.SetUp has run and the service has connected; until then
       	// Buy shows the unavailable toast.
       	Bill.Buy(activity);
       	
    }
   //-----------------------------------------     
   public void Close(View v){
 	   finish();
   }
  //*************************************************************************** Destroy 
	@Override
    protected void onDestroy() { //-------------------- onDestroy      
        super.onDestroy();
        
        C.l("アプリ内課金解放");
        // Releases the billing binding that SetUp made.
        Bill.ShutDown(activity);
        
	}  

 //**********************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {    
    	  super.onActivityResult(requestCode,resultCode,data);
    	  C.l(requestCode+ " "+resultCode);
    	 
    	  switch (requestCode) {
              case R.integer.YESNO_REQUEST:
                        // Db returns no data Intent when it was closed with no number, so there is
                        // nothing to act on.
                        if( data == null ) break;        	  
        	  	        C.l("resultCode "+resultCode+" "+ data.getIntExtra("Num", -1));        	  
        	  	        // -1 is RESULT_OK.
        	  	        if( resultCode == -1 ){
        	  	        	int number =  data.getIntExtra("Num", -1);
        	  	        	switch (number){
        	  	        	case 0:
        	  	        		// Queues the follow-up dialog (Num 1) and then opens the system
        	  	        		// permission prompt; Yes on that dialog lands in case 1 and starts
        	  	        		// Syn.
        	  	        		yesDB(activity, 1, "もう一度のタップで起動します。");
        	  	        		requestPermission();
        	  	        		break;	
        	  	        	case 1:
        	  	        	  Intent intent = new Intent();
        	  	              intent.setClassName(G.pack, G.pack+".Syn");
        	  	              startActivityForResult(intent, R.integer.SYN_REQUEST);
        	  	        	  break;
        	  	        	}        	  	        	
        	  	        }
        	  	        
        	  	        break;
        	  		case R.integer.BILL_REQUEST:
        	  				
 	            		C.l("Bill ---- "+ data.getIntExtra("RESPONSE_CODE", 0));
        	  			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        	  			if (resultCode == RESULT_OK) {
        	  				try {
        	  					JSONObject jo = new JSONObject(purchaseData);
        	  					String sku = jo.getString("productId");
        	  					Toast.makeText(activity, "購入成功!", Toast.LENGTH_LONG).show();
        	  					
                  				// The key file is written before consuming, so it exists even if
                  				// consumption then fails.
                  				Bill.KeySave(activity);            	   
                  				Bill.Use(activity);

        	  				} catch (JSONException e) {
        	  					Toast.makeText(activity, "Failed to parse purchase data.", Toast.LENGTH_LONG).show();
        	  				}

        	  			}else{
        	  				Ctoast("購入は完了しませんでした。");
        	  			}
        		        break;
        	  	  case R.integer.SYN_REQUEST:
        	  	        C.l("G.free："+G.free);
        	  		    // When the app is not free, billing is bound for a later purchase; when it
        	  		    // is free, this entry screen simply closes.
        	  		    if( !G.free ){ //-- 課金
                 	         Bill.SetUp(activity);
        	  		    } else finish();
        	  			 
        	  	        break;        	           	         
    	 }
    }
  //*************************************************************** ApExistCheck
    public static boolean ApExistCheck(Activity ac, String pac) {
        // Reports whether the given package is installed, using NameNotFoundException as the sign
        // that it is not.
        PackageManager pm = ac.getPackageManager();
		 boolean apexist = true;
		  try {
		             pm.getApplicationInfo(pac, PackageManager.GET_META_DATA);   
		  } catch (PackageManager.NameNotFoundException e) {
			  apexist = false;
		  }
		 return apexist;
    }
  //======================================
    public static void mesgDB( Activity ac, String mess) {
    	
       // Sends no Num and uses a plain startActivity, so no result comes back.
       Intent intent = new Intent();
       intent.setClassName(G.pack, G.pack+".Db");
       intent.putExtra("Mesg", mess);
       ac.startActivity(intent);
       
    }	
  //======================================
    public static void yesDB( Activity ac, int num, String mess) {
    	Intent intent = new Intent();
        intent.setClassName(G.pack, G.pack+".Db");
        intent.putExtra("Num", num);
 	    intent.putExtra("Mesg", mess);
 	    ac.startActivityForResult(intent,  R.integer.YESNO_REQUEST);
    }	
  //======================================
    public static void yesNoDB( Activity ac, int num, String mess) {
    	Intent intent = new Intent();
        intent.setClassName(G.pack, G.pack+".Db");
        // YN true makes Db show both the Yes and No buttons.
        intent.putExtra("YN", true);
        intent.putExtra("Num", num);
 	    intent.putExtra("Mesg", mess);
 	    ac.startActivityForResult(intent,  R.integer.YESNO_REQUEST);
    }	
   //=====================================
    public static void Ctoast( String mess ) { 	
    	   
    		// Before M has created its toast view, the call shows nothing.
    		if( CtText==null ) return;
    		
    		CtText.setText(mess);
	    	int duration = Toast.LENGTH_SHORT;
	    	// Messages of 10 or more characters stay on screen longer.
	    	if( mess.length() >= 10 ) duration = Toast.LENGTH_LONG;
    	   
    	    // The text is empty here because setView swaps in the custom layout, which already
    	    // holds the message.
    	    Toast toast = Toast.makeText(M.activity, "", duration);
    	    toast.setView(CtLayout);
    	    toast.show();
   }
   //*******************************************
   static String comma(int num) {
      String ret;
      
   	  // Adds thousands separators: 45678 gives "45,678", and 1234567 splits into 1, 234 and 567,
   	  // giving "1,234,567".
   	  if( num < 1000 ) {
   		  ret = String.format("%d",num);
   		  numberBuffer[bufferIndex] = ret;
   	  } else {
   		long _n = num;
   		  if( _n < 1000000 ) {
   			 ret = String.format("%d,%03d",num/1000, num % 1000); 
      		  numberBuffer[bufferIndex] = ret;
   		  } else {
   			  
   			  ret = String.format("%d,%03d,%03d",_n/1000000, _n%1000000/1000, num % 1000); 
      		  numberBuffer[bufferIndex] = ret;
   		  }
   	  }
   	  ret = numberBuffer[bufferIndex];
   	  bufferIndex++;
   	  if( bufferIndex>9 ) bufferIndex = 0;
		  return ret;
   }
}

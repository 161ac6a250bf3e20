/*
 * Bills one in-app product through the Google Play billing service. SetUp starts an asynchronous
 * bind, and the connection callback fills the static mService, so Buy only works once that
 * callback has run. Buy asks for the product's details and opens Play's purchase screen. The
 * result comes back to the activity under BILL_REQUEST, where M calls KeySave and then Use.
 * KeySave writes a key file, and Use consumes the owned purchases. ShutDown releases the binding
 * when the activity is destroyed.
 */
package jp.co.dorrolix.syn;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill {

    /**
     * Null until onServiceConnected runs, and null again after a disconnect; Buy checks it, while
     * Use calls it inside a try that catches every Exception.
     */
    static  IInAppBillingService mService;
    /**
     * Static so that the same connection object is passed to bindService in SetUp and to
     * unbindService in ShutDown.
     */
    static ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name,
               IBinder service) {
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };


 //************************************************* SetUp
    static void SetUp(Activity activity) {
        // Cleared first so Buy reports the service as unavailable until this new bind actually
        // connects.
        mService = null;
        Intent svcIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind intent to the Play Store package, so no other app's service can answer
        // it.
        svcIntent.setPackage("com.android.vending");
        activity.bindService(svcIntent, mServiceConn, Service.BIND_AUTO_CREATE);
    }
 //************************************************* Buy        

    static void Buy(Activity activity) {
        // Turns off StrictMode checks on the calling thread from here on, since the binder calls
        // below run on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        C.l("" + mService);
        
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add("phase.synonym.key");
        Bundle querySkus = new Bundle();
        // The single product id goes under the ITEM_ID_LIST key that getSkuDetails reads.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        if( mService!=null ) {
        	
            Bundle skuDetails = null;
			try {
				// Uses billing API version 3 with the "inapp" type; a RemoteException leaves
				// skuDetails null, and the whole purchase is then skipped.
				skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
			
            } catch (RemoteException e1) {
				e1.printStackTrace();
            }
            if( skuDetails!=null ) {
              int response = skuDetails.getInt("RESPONSE_CODE");
              Toast.makeText(activity,  "RESPONSE_CODE-0："+ response, Toast.LENGTH_SHORT).show();
              // A response code of 0 means the query succeeded; any other code only shows the
              // toast above.
              if (response == 0) {
                ArrayList<String> responseList
                         = skuDetails.getStringArrayList("DETAILS_LIST");
                
                for (String thisResponse : responseList) {
                  JSONObject object;
				try {
					object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String price = object.getString("price");
                    // Requests a purchase intent for the returned product id, passing
                    // "phaseSynonymBill" as the developer payload.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "phaseSynonymBill");
                    Toast.makeText(activity,  "RESPONSE_CODE-1："+ buyIntentBundle.getInt("RESPONSE_CODE"), Toast.LENGTH_SHORT).show();
                    try {
                        // If BUY_INTENT is absent, the cast gives null and the dereference throws;
                        // the catch below logs it. Otherwise Play's purchase screen opens, and its
                        // result goes to onActivityResult with BILL_REQUEST.
                        activity.startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender() , R.integer.BILL_REQUEST, new Intent(),
                                0, 0, 0);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                  } catch (JSONException e1) {
                	e1.printStackTrace();
                  } catch (RemoteException e1) {
						e1.printStackTrace();
                  } catch (Exception e) {
                	e.printStackTrace();
                  }
                }
              }
            }
        } else {
        	// Reached when the bind has not connected yet or has been lost.
        	M.Ctoast("GooglePlayを\n利用出来ません。");
        }
    }
 //************************************************* Use        
    static void Use(Activity activity) {
        try {
            // A null continuation token asks for the first page of owned in-app items.
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
              ArrayList<String> ownedSkus =
                 ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
              ArrayList<String>  purchaseDataList =
                 ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
              ArrayList<String>  signatureList =
                 ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
              String continuationToken =
                 ownedItems.getString("INAPP_CONTINUATION_TOKEN");

              // Consumes each owned purchase by its purchaseToken so the product can be bought
              // again; a non-zero result shows a long toast with the raw purchase JSON.
              for (int i = 0; i < purchaseDataList.size(); ++i) {
                 String purchaseData = purchaseDataList.get(i);
                 JSONObject object = new JSONObject(purchaseData);
                 String sku = object.getString("productId");
                 String token = object.getString("purchaseToken");  
                 int response0 = mService.consumePurchase(3, activity.getPackageName(), token);
                 if( response0 != 0 ) 
                	 Toast.makeText(activity, "消費エラー："+purchaseData, Toast.LENGTH_LONG).show();
              }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
                
    }
 //************************************************* ShutDown    
    static void ShutDown(Activity activity) {
        if (mServiceConn != null) {
        	// Unbinds only while a connection is held.
        	if( mService!=null )activity.unbindService(mServiceConn);
        }	  
    }
 //*************************************************    
 //************************************************* KeySave    
    static void KeySave(Activity activity) {
		// Builds the 16-character device key from ANDROID_ID using base 9.
		String K = G.keyGen(activity, 9);
		
		File file = new File(G.keypath);
        if (file.exists()==false){
			// mkdirs also creates any missing parent directories of keypath.
			file.mkdirs();
		}
        C.l(G.keypath + K);
		try {
		  // The file is created empty and closed at once; its name, which is the key, is what
		  // marks the purchase. An IOException is swallowed, and then no thank-you message
		  // appears.
		  FileOutputStream  os = new FileOutputStream(G.keypath + K);//ファイル出力ストリーム  
		  os.close();
		  M.mesgDB(activity, "ご購入、ありがとうございます。\n\n登録Keyを保存しました。\n次の起動時から表示制限が解除されます。");
		} catch (IOException e) {
		}
    }
  //*************************************************    
}

/*
 * Hosts the Unity player in a native activity and connects it to banner, interstitial and wall ads
 * and to an in-app payment SDK. onCreate builds the UnityPlayer view, preloads both ads and starts
 * the ad and payment SDKs. The lifecycle overrides then forward pause, resume, focus,
 * configuration and multi-key events to the player. Public entry points either call an SDK
 * directly or post a numbered message to mHandler, whose handleMessage runs the matching ...Do
 * method on the main thread. Payment callbacks arrive through the SDKCallbackListener methods and
 * are posted the same way, and results go back to Unity through UnitySendMessage as an index into
 * productID.
 */
package com.allerix.ZombieCrisis3D;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.iinmobi.adsdk.AdSdk;
import com.ninegame.payment.sdk.Product;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;
import com.dordavik.android.ad.AdRequest;
import com.dordavik.android.ad.AdSize;
import com.dordavik.android.ad.AdView;
import com.dordavik.android.ad.CurtainAd;
import com.dordavik.android.ad.InterstitialAd;
import com.dordavik.android.ad.eventlistener.AdListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.List;

/**
 * Passes itself as the callback listener to initSDK and pay, so payment results come back through
 * onSuccessful and onErrorResponse.
 */
public class UnityPlayerNativeActivity extends NativeActivity  implements SDKCallbackListener
{
    

	/**
	 * Created in onCreate; every lifecycle forwarder dereferences it, so none of them may run
	 * before onCreate.
	 */
	protected UnityPlayer mUnityPlayer; 
    
    String LOGTAG = "haha";
	/**
	 * Bound to the main looper, so messages posted from any thread run their ...Do method on the
	 * UI thread, where views and toasts may be touched.
	 */
	MyHandler  mHandler = new MyHandler(Looper.getMainLooper());
	
	public class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 is the no-network toast, 1 an ad setting with arg1 as its type, 2
			// the currency lookup, 3 payment success with obj as result data, 4 payment error, 5
			// banner visibility, 6 the interstitial and 7 the banner popup. Unknown codes are
			// ignored.
			switch (msg.what) {
			case 0:
				noInternalTipsDO();
				break;
			case 1:
				ADSettingDo(msg.arg1);
				
				break;
			case 2:
				PaySDKInitTips();
				break;
			case 3:
				PayOK(msg.obj);
				break;	
			case 4:
				PayError(msg.obj);
				break;	
			case 5:
				SetUCADShowDo();
				break;
			case 6:
				DisplayInterstitialDo();
				break;	
			case 7:
				UCADOpenDo();
				break;	
			
			}

		}
	}

    private AdView adView;
    private InterstitialAd interstitial;
    private PopupWindow popupWindow;
    
    
    /**
     * Eleven product ids. A product's position in this array is the index exchanged with Unity by
     * PAYNow and PayOK.
     */
    private   String productID[]={
    		"f06800bdfc534f5d9c04d51370e52867",
    		"4fa088e9c86e49c0bb3814bc5751489f",
    		"3d155b7d2fbf4cedbc747c99d4c1fa2c",
    		"6f84caf7cf2d4a4fa63d1e3fe1b0587d",
    		"51ed1536835648d7aa08d21a2078201f",
    		"7aa0cfcf555447d3a25670600c79174c",
    		"3d5dd9e3c9f34725af2cb110177dde74",
    		"02d01dd5de354dc38af8159623481443",
    		"abd43c427b8a497694f7ddc9c3bdc16d",
    		"fb5c438bc9f6413fa80cdaaf9fe5578e",
    		"6bd09cc683fe41fdb0b329df3b39f12f"  };
    
    /**
     * Set once the banner reports a load and never cleared in this class. SetUCADShowDo needs it
     * together with IsBannerShow.
     */
    private boolean  ADLoadComplete = false;
    private boolean  IsBannerShow   = false;

    @Override
    protected void onCreate(Bundle bundle)
    {
    	// Window features must be requested before content is added, so this call precedes
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Passing null keeps NativeActivity from taking the window surface itself, leaving it to
        // the Unity view set below.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        mUnityPlayer = new UnityPlayer(this);
        // Hiding the status bar is the default when the player settings lack the key; gles_mode
        // likewise defaults to 1.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
        	getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
        Log.e(LOGTAG, "-------------------------------------");
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();
        
         
        
       
        
 	   // The banner is loaded now but shown only later, by onAdOpened or SetUCADShowDo. onAdLoaded
 	   // records readiness in ADLoadComplete.
 	   adView = new AdView(this, AdSize.BANNER);    
 	   AdRequest adRequest = new AdRequest();
 	   adRequest.setPub("YOUR_BANNER_PUB_ID");
 	   adView.loadAd(adRequest);
 	   adView.setAdListener(new AdListener() {
 	   		@Override
 	   		public void onAdPlay(Message message) {
 	   	}    		
 	   		@Override
 	   		public void onAdOpened() {
 	   			adView.show();
 	   		}
 	   		@Override
 	   		public void onAdLoaded() {
 	   			ADLoadComplete = true;
 	   		}
 	   		@Override
 	   		public void onAdFailedToLoad(int error) {
 	   		}
 	   		@Override
 	   		public void onAdClicked(Message message) {

 	   	}    		
 	   });
	   // The interstitial preloads here so DisplayInterstitialDo can show it at once. A back press
	   // while it is up hides it.
	   interstitial = new InterstitialAd(this, AdSize.FULL_SCREEN_FLAG);        
 	   AdRequest interstitialRequest = new AdRequest();
 	   interstitialRequest.setPub("YOUR_INTERSTITIAL_PUB_ID");
 	   interstitial.loadAd(interstitialRequest);
 	   interstitial.setAdListener(new AdListener() {
 	   		@Override
 	   		public void onAdLoaded() {

 	   		}
 	   		@Override
			public void onBackPressed() {
				interstitial.hide();
			}
 	   });	 
 	   // Starts the ad SDK singleton before any ADSetting call can use it.
 	   AdSdk.getInstance().start(this);
        // The payment SDK is initialised with app credentials carried in the intent extras. Its
        // outcome arrives via onSuccessful or onErrorResponse.
        Intent intent = new Intent();
        intent.putExtra("app_id", "YOUR_APP_ID");
        intent.putExtra("private_key", "YOUR_PRIVATE_KEY");
        intent.putExtra("public_key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMeP0vvx+t90kbrzXOMdtOyurA+3TTwJVD04T15HK35hs1FOry1gQkL8igvSlEPyrbYvu3myt+oFitcmLEpEXL1zZuhzfIVaobtNv3De/AMB7BQFHKvaCRQ3qlIev0xa09cPfbHpcySth1e5myetxhO8DJdU53orCTpSoJh0lZ1wIDAQAB");
        SDKCore.initSDK(this, intent, this);

        
    }

    @Override
    protected void onDestroy()
    {
        // The popup exists only after UCADOpenDo has run, hence the null check. It is dismissed
        // while the window is still alive.
        if (popupWindow != null)
            popupWindow.dismiss();
        mUnityPlayer.quit();
        super.onDestroy();
        SDKCore.exitSDK(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }
	


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged (newConfig);
		mUnityPlayer.configurationChanged (newConfig);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged (hasFocus);
		mUnityPlayer.windowFocusChanged (hasFocus);
	}

	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only ACTION_MULTIPLE events go straight to Unity; down and up events take the normal
		// dispatch path.
		if (event.getAction () == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple (event.getKeyCode (), event.getRepeatCount (), event);

		return super.dispatchKeyEvent(event);
	}

	
	
		/**
		 * Runs on the main thread via message code 1. Type 0 enables the app list and picture ad,
		 * sets location quantity 2 and starts the SDK for this activity. Type 1 stops it, 2 opens
		 * the app list and 3 does nothing; any other value is only logged.
		 */
		void ADSettingDo(int _type) {
			switch (_type) {
			case 0:
				AdSdk.getInstance().setShowAppList(true);
				AdSdk.getInstance().setShowPictureAd(true);
				AdSdk.getInstance().setLocationQuantity(2);
				AdSdk.getInstance().activityStart(this, 2);
				AdSdk.getInstance().setTimeChestAnimation(true);
				break;
			case 1:
				AdSdk.getInstance().activityStop(this);
				break;
			case 2:
				AdSdk.getInstance().gotoAppList(this,10);
				break;	
			case 3:
				break;
			default:
				Log.e(LOGTAG, "ADSetting ERROR ");
			}
			
		}


		/**
		 * Posts code 1 instead of calling ADSettingDo directly, so the SDK calls run on the main
		 * thread whatever thread calls this.
		 */
		public void ADSetting(int _type)
	{
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = _type;
		mHandler.sendMessage(msg);
	}
		
	enum ADTYPE { 
			ShowBox,
			HideBox,
			ShowAppList,
			SetLocation,
		}
 	
 	
    
      /**
       * Opens the payment flow without a product id, unlike PAYNow. Exceptions thrown by pay are
       * caught and printed.
       */
      void   ProductShow()
      {
    	  Log.e(LOGTAG, "ProductShow ");
    	  
    	  Intent intent = new Intent();
    	 	
    	  intent.putExtra("app_name","ZombieCrisis3D");
    	  
      	  try	{
      	         SDKCore.pay(this, intent, this);
      		
      		} catch (Exception e)	{
      			
      			e.printStackTrace();
      		}    	  
       }
      
	  	/**
	  	 * productIndex must be 0 to 10. The array lookup sits outside the try, so an out-of-range
	  	 * index throws to the caller rather than being caught. Success is reported later through
	  	 * onSuccessful.
	  	 */
	  	public void PAYNow(int  productIndex)
	  	{
	  		  Log.e(LOGTAG, "PAY NOW ANDROID "+productIndex);
	  		  
	    	  Intent intent = new Intent();  	 	
	    	  
	    	  intent.putExtra("app_name","ZombieCrisis3D");
	    	  intent.putExtra("product_id",productID[productIndex]);
	    	  
  	  	       try	{
  	  	    	     SDKCore.pay(this, intent, this);
  	  	    	} catch (Exception e)	{  			
  	  	    		e.printStackTrace();
  	  	    	} 
	      
	 	}
	 
   /**
    * Runs 3000 ms after a type-100 response. It takes the currency from the first product, so the
    * list must hold at least one product, and it passes the currency to Unity as a string.
    */
   public void PaySDKInitTips(){
		  Log.e(LOGTAG, "------------  Start Init PaySDK-----------");
		  
	      List<Product> product_list = SDKCore.getProductList();
	      String	currencyId = product_list.get(0).getCurrencyId();
		  Log.e(LOGTAG, "000	\t\t"+currencyId);
		  UnityPlayer.UnitySendMessage("LeTangSDK", "SetCurrencyID",currencyId+"");
	  }
	  
    /**
     * pro_id is replaced by the result's PRO_ID only on success. Because that key is read last,
     * pro_id stays productID[0] and Unity receives index 0 if any earlier key is missing or the
     * data is null or not JSON.
     */
    void PayOK(Object dataResult)
    {
  	  Log.e(LOGTAG, " ------- Pay Sucucess -------");
  	  
      
      String	pro_id = productID[0];
          try{
       	      JSONObject jsObj = new JSONObject(dataResult.toString());     	      
       	      String	pro_name	=	jsObj.getString("PRO_NAME");
       	      String	pay_money	=	jsObj.getString("PAY_MONEY");
       	      String	currency_id	=	jsObj.getString("CURRENCY_ID");
       	      String	pay_type	=	jsObj.getString("PAY_TYPE");
       	      String	order_status	=	jsObj.getString("ORDER_STATUS");
       	      pro_id	=	jsObj.getString(		"PRO_ID");     	      
       	      
       	      Log.e(LOGTAG, "000	\t\t"+pro_name+"	\t\t"+pay_money+"	\t\t"+currency_id+"	\t\t"+pay_type+"	\t\t"+order_status+"	\t\t"+pro_id);
       	
          }catch(Exception  err ){
       	   Log.e(LOGTAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
       	   Log.e(LOGTAG, "JSONObject pase error");
       	   Log.e(LOGTAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
          }
          
          
       
      // For example, a PRO_ID equal to the last array entry sends "10", while an id absent from
      // the array sends "0".
      int productIndex = GetProductIndex(pro_id);
   	  UnityPlayer.UnitySendMessage("LeTangSDK", "PayOK",productIndex+"");
    }
   
    void PayError(Object dataResult)
    {
    	Log.e(LOGTAG, " ------- Pay Fail -------");
    }

 	@Override
	public void onSuccessful(int status, Response data) {
		// Type 100 schedules code 2 after 3000 ms, and type 101 forwards the response data to
		// PayOK via code 3. Other types are ignored.
		if(data.getType() == 100){
			Log.e(LOGTAG, " ------- 支付初始化信息 -------");
			Message msg  = new Message();
			msg.what  = 2;
			mHandler.sendMessageDelayed(msg, 3000); 
			
		}else if(data.getType() == 101){
			data.setMessage("00");
			Message msg  = new Message();
			msg.what  = 3;
			msg.obj   = data.getData();
			msg.arg1  = data.getStatus();
			mHandler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onErrorResponse(SDKError error) { 
		Log.e(LOGTAG, " ------- 支付出现错误 -------");
		Message msg  = new Message();
		msg.what = 4;
		msg.arg1 = error.getCode();
		msg.obj  = error.getMessage();
		mHandler.sendMessage(msg);
	}
	
		   
	   /**
	    * Linear scan that returns the first matching position, or 0 when nothing matches, so an
	    * unknown id cannot be told apart from the first product.
	    */
	   int GetProductIndex(String pro_id)
	   {
		   for(int i=0;i<productID.length;i++)
		      if(pro_id.equals(productID[i]))
		    	 return i;
		   return 0;
	   }

	   
	   public void UCADOpen()
	   {
		   Log.e(LOGTAG, " ------- UCADOpen -------");	
		   Message msg  = new Message();
		   msg.what = 7;
		   mHandler.sendMessage(msg);
	   }    
	   
	   /**
	    * Wraps the banner view in a popup sized to the ad, replacing popupWindow each time it
	    * runs.
	    */
	   void UCADOpenDo()
	   {
		   Log.e(LOGTAG, " ------- UCADOpenDo -------");
		   
		   popupWindow = new PopupWindow(adView, adView.getViewWidth(), adView.getViewHeight());
           
           // The Handler is created on the current thread, which is the main one when reached
           // through mHandler, and showing is deferred 100 ms. Exceptions thrown while showing are
           // swallowed.
           new Handler().postDelayed(new Runnable() 
           {
			   public void run()  
			   {
				   try{
					    View rootView = getWindow().getDecorView().getRootView();
	                    
	                    // Anchored to the root of the decor view at the bottom-left corner, with
	                    // no offset.
	                    popupWindow.showAtLocation(rootView,
	                              Gravity.BOTTOM | Gravity.LEFT, 0, 0);  

	                    adView.setVisibility(View.INVISIBLE);	                    
				   }catch(Exception  e){
					   
				   }	                   
			   }
		   }, 100); 		   
	   }
	   
	   
	   /**
	    * The flag is stored on the caller's thread before code 5 is posted, so the handler reads
	    * the latest request when it runs.
	    */
	   public void   SetUCADShow(boolean isShow)
	   {
		   Log.e(LOGTAG, " ------- SetUCADShow -------");
		   Message msg  = new Message();
		   msg.what = 5;
		   IsBannerShow = isShow;		 		  
		   mHandler.sendMessage(msg);
	   }	     
       public  void  SetUCADShowDo()
       {
    	   // Shows only when the banner has loaded and display was requested. For example,
    	   // SetUCADShow(true) arriving before onAdLoaded hides the banner.
    	   if(ADLoadComplete  && IsBannerShow  ){
    		   Log.e(LOGTAG,"adView.show()");
    		 adView.show();
    	   }else{
    		   Log.e(LOGTAG,"adView.hide()");
    		 adView.hide();
    	   }
    	   
       }
       
       
       public void   DisplayInterstitial() {
    	   Message msg = new Message();
		   msg.what = 6;
		   mHandler.sendMessage(msg);
       }

       
       /**
        * Does nothing if the interstitial has not finished loading, and no reload is requested
        * here.
        */
       public void DisplayInterstitialDo() {
    	   if (interstitial.isLoaded())   {
    		   interstitial.show();
    	   }
       }
       
	   /**
	    * Unlike the other public entry points, this shows the wall directly on the caller's
	    * thread, not through mHandler.
	    */
	   public void  UCADAppWall() 
	   {
		   CurtainAd.quickShow(this, "YOUR_WALL_PUB_ID");  
	   }   
	  
	       
       /**
        * Posts code 0 because a Toast needs a looper thread. The toast itself is shown in
        * noInternalTipsDO.
        */
       public void noInternalTips(){
    	   Message msg  = new Message();
    	   msg.what = 0;
    	   mHandler.sendMessage(msg);
    }
       
       void noInternalTipsDO(){
    	   Toast.makeText(this, "当前无网络连接", Toast.LENGTH_SHORT).show();
			Log.e("sdkTest", " -------------- no internal connect ----------");

   	}   
       
}

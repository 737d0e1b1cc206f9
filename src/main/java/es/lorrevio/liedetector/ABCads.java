package es.lorrevio.liedetector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.TimeZone;

/**
 * Wraps ad display with fallback chains, the rate prompt, the exit dialog and the EU cookie notice
 * for one activity. Every dialog and view it creates is tied to that activity.
 */
public class ABCads {

	AdRequest adRequest;
	int layout_id;
	Activity activity;
	AdView bannerFb;
	AppBrainBanner bannerAppbrain;
	ProgressDialog proDialog;
	com.facebook.ads.InterstitialAd interstitialFb;
	InterstitialAd interstitial;
	CountDownTimer rateTimer;
	public enum ABCADS {BANNER, INTERSTITIAL, TRANSPARENT, LOADING_AD};
	ABCADS cross5_adunit;
	
	public ABCads(Activity pActivity, int pLayoutId)
	{
		this.activity=pActivity;
		// The banner fallbacks look up this id later and cast it to a RelativeLayout, so it must
		// name a RelativeLayout in the activity's layout.
		this.activityLayout=pLayoutId;

		// This runs before AppBrain.init, so the progress dialog appears as soon as the object is
		// built.
		ads_cacheInterstitial();
		AppBrain.init(activity);
         
	}
		
	public void ads_cacheInterstitial()
	{
		// This indeterminate dialog is dismissed by the listener's loaded or failed callbacks
		// below, or by finish(). Until then, it stays on screen.
		proDialog = ProgressDialog.show(activity, "", "     ", true);
		
	    // Create the interstitial.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID");

        // Create ad request.
        requestNewInterstitial();

        // Set the AdListener.
        interstitial.setAdListener(new AdListener() {
        	 @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later ads_interstitial call can
                // show it without waiting.
                requestNewInterstitial();
            }
        	 
        	@Override
        	 public void  onAdLoaded () {
        		if(proDialog!=null) proDialog.dismiss();
        	}
        	
        	@Override
        	public void onAdFailedToLoad (int e) {
        		if(proDialog!=null) proDialog.dismiss();
        	}
        });
    
    
        
	}

    /**
     * Replaces the adRequest field on every call; only the latest request is kept.
     */
    private void requestNewInterstitial() {
        adRequest = new AdRequest.Builder()                 
                .build();

        interstitial.loadAd(adRequest);
    }
	
	/**
	 * Does nothing unless the app is in the foreground. The fallback order is: the cached
	 * interstitial, then Facebook, then Appnext, then AppBrain. Each later network is tried only
	 * after the one before it reports an error.
	 */
	public void ads_interstitial(boolean onExit, final int offsetTime)
	{
		if(this.isAppOnForeground(activity))
		{
			if (interstitial.isLoaded()) {
				interstitial.show();
		    }	
			
			else
			{
				// A new object is created on each fallback, and the one before it is destroyed
				// first, so finish() has only the last one left to destroy.
				if(interstitialFb!=null) interstitialFb.destroy();
				interstitialFb = new com.facebook.ads.InterstitialAd(activity, "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
			    interstitialFb.setAdListener(new InterstitialAdListener() {
			        @Override
			        public void onError(Ad ad, AdError adError) {
			        	
			        	// Reached only after the Facebook request fails.
			        	final Interstitial interstitialAppnext = new Interstitial(activity, "APPNEXT_PLACEMENT_ID");
			    	    interstitialAppnext.loadAd();
			    	    
			    	    interstitialAppnext.setOnAdLoadedCallback(new OnAdLoaded() {
			    	        @Override
			    	        public void adLoaded() {
			    	            interstitialAppnext.showAd();
			    	        }
			    	    });
			    	    
			    	    interstitialAppnext.setOnAdErrorCallback(new OnAdError() {
			    	        @Override
			    	        public void adError(String error) {
			    	        	// Last resort, used after Appnext also reports an error.
			    	        	AppBrain.getAds().showInterstitial(activity);
			    	        }
			    	    });
			        }
	
			        @Override
			        public void onAdLoaded(Ad ad) {
			            // Show the ad when it's loaded
			        	Log.d("CRACK","2");
			            // Shown as soon as it loads, so the ad can appear some time after the call
			            // that asked for it.
			            interstitialFb.show();
			        }
	
			        @Override
			        public void onAdClicked(Ad ad) {
	
			        }
	
			        @Override
			        public void onInterstitialDisplayed(Ad ad) {
			        }
	
			        @Override
			        public void onInterstitialDismissed(Ad ad) {
			        }
	
			    });
	
			    // Initiate the request to pull an interstitial
			    interstitialFb.loadAd();
			    Log.d("CRACK","0");
			}
		}
	}	
	
	/**
	 * offsetTime is the delay in ms before the dialog appears. "Yes" ends the whole process
	 * through System.exit(0), not just this activity.
	 */
	public void showExitDialog(final int offsetTime)
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		
		alert.setMessage("Are you sure you want to exit?");
		alert.setCancelable(false);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			System.exit(0);
		}});		
	
		alert.setNeutralButton("RATE App", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {                 
		        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
		        Uri.parse("market://details?id="+activity.getApplicationContext().getPackageName()));
		        activity.startActivity(goToMarket);
		        // Stores rate=false, the same flag that rateApp's "yes" button writes; isRated()
		        // returns true once it is stored.
		        SharedPreferences preferences=activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		        SharedPreferences.Editor userEdit = preferences.edit();
		        userEdit.putBoolean("rate",false);
		        userEdit.commit();  	        
		}});
	
		alert.setNegativeButton("No", null);

		// The Handler binds to the calling thread's looper, so this method must be called from a
		// thread that has one, such as the main thread.
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	                alert.show();
	         } 
	    }, offsetTime); 	

	}	
	
	/**
	 * The AdMob banner lives in the view pLayoutId. If it fails, a Facebook banner is added at the
	 * bottom of activityLayout; if that also fails, an AppBrain banner is added.
	 */
	public void ads_banner(int pLayoutId)
	{
		com.google.android.gms.ads.AdView adView_admob = activity.findViewById(pLayoutId);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView_admob.loadAd(adRequest);
		
		adView_admob.setAdListener(new AdListener() {
		     @Override
		     public void onAdLoaded() { 
		 
			 }
	
		     @Override
		     public void onAdFailedToLoad(int errorCode) {  		    	 
		    	Log.d("CRACK","banner_fb");
		    	// The fallback banners of the failure before are destroyed and removed first.
		    	if(bannerFb!=null) {bannerFb.destroy(); RelativeLayout old=activity.findViewById(activityLayout); old.removeView(bannerFb); old.removeView(bannerAppbrain);}
		    	bannerFb = new AdView(activity, "FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		    	
	    		//Add the AdView to the view hierarchy, aligned to the bottom.
	            RelativeLayout relativelayout = activity.findViewById(activityLayout);
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            relativelayout.addView(bannerFb, params);
	    		

	            bannerFb.setAdListener(new com.facebook.ads.AdListener() {
	                @Override
	                public void onError(Ad ad, AdError error) {

	                	bannerAppbrain = new AppBrainBanner(activity);
	    	    		//Add the AppBrain banner to the view hierarchy, aligned to the bottom.
	    	            RelativeLayout relativelayout = activity.findViewById(activityLayout);
	    	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	    	            relativelayout.addView(bannerAppbrain, params);
	                }

	                @Override
	                public void onAdLoaded(Ad ad) {
	                }

	                @Override
	                public void onAdClicked(Ad ad) {
	                }
	            });

	            bannerFb.loadAd();		    	 
		     }
	
		     @Override
		     public void onAdOpened() {
		     }
	
		     @Override
		     public void onAdLeftApplication() {
		     }
	
		     @Override
		     public void onAdClosed() {
		     }
		 });		
	}	

	public boolean isRated()
	{
		SharedPreferences preferences=activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		
		// True once the user chose to rate (the stored flag is false), or once a prompt has been
		// scheduled on this instance.
		return (!preferences.getBoolean("rate",true)||rated_today);
	}
	
	public void rateApp(int pMilliseconds)
	{
	    final SharedPreferences preferences=activity.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		    		    
		if(!isRated())
		{
			// The interval equals the duration, so onTick does nothing useful and onFinish fires
			// once, after pMilliseconds.
			rateTimer = new CountDownTimer(pMilliseconds,pMilliseconds) {
			     public void onTick(long millisUntilFinished) {
			     }
	
			     public void onFinish() {
				    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.rate_message)
					       .setCancelable(false)
					       .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               Intent goToMarket = new Intent(Intent.ACTION_VIEW,
					               Uri.parse("market://details?id="+activity.getApplicationContext().getPackageName()));
					               activity.startActivity(goToMarket);
					               
						  	        	SharedPreferences.Editor userEdit = preferences.edit();
						  	        	userEdit.putBoolean("rate",false);
						  	        	userEdit.commit();					               
					               
					           }
					       })
					       .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();				    
			     }
			}.start();
			
			// Set as soon as the prompt is scheduled, not when it is answered. The value lives
			// only in this instance.
			rated_today = true;
		}
	}	
	
	/*Metodo para Analizar si la aplicación se encuentra en primer plano o no */
	private boolean isAppOnForeground(Context context) {
	    boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // getRunningAppProcesses can return null; that case counts as background, so no
	    // interstitial is shown.
	    if (appProcesses == null) {
	        return isOnForeground;
	    }
	    final String packageName = context.getPackageName();
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // Matches only the process whose name equals the package name, which is the app's
	        // default process.
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	            isOnForeground = true;
	            break;
	        }
	    }
	    return isOnForeground;
	}	
	
	boolean rated_today=false;	

	// Country List
	private enum EUCountry {
	    AT, // Austria
	    BE, // Belgium
	    BG, // Bulgaria
	    HR, // Croatia
	    CY, // Cyprus
	    CZ, // Czech Republic
	    DK, // Denmark
	    EE, // Estonia
	    FI, // Finland
	    FR, // France
	    DE, // Germany
	    GR, // Greece
	    HU, // Hungary
	    IE, // Ireland
	    IT, // Italy
	    LV, // Latvia
	    LT, // Lithuania
	    LU, // Luxembourg
	    MT, // Malta
	    NL, // Netherlands
	    PL, // Poland
	    PT, // Portugal
	    RO, // Romania
	    SK, // Slovakia
	    SI, // Slovenia
	    ES, // Spain
	    SE, // Sweden
	    GB, // United Kingdom (Great Britain)

	    GF, // French Guiana
	    PF, // French Polynesia
	    TF, // French Southern Territories
	    EL, // Greece
	    UK, // United Kingdom
	    ME, // Montenegro
	    IS, // Iceland 
	    AL, // Albania 
	    RS, // Serbia
	    TR, // Turkey 
	    MK, // Macedonia (FYROM)
	    ;

	    /**
	     * @return true if the given country code is in this list
	     */
	    public static boolean contains(String str) {
	        // Linear scan over about 40 entries; a null input matches nothing.
	        for (EUCountry c : EUCountry.values())
	            if (c.name().equalsIgnoreCase(str))
	                return true;
	        return false;
	    }
	}

	// Check Location
	public boolean isEU(Activity activity) {
	    // Any check that throws sets error, and an error makes the method return true. It returns
	    // false only when every check ran without error and none matched.
	    boolean error = false;
	    /*( Radio-based location no es realmente geolocalización, sino realmente un lugar vinculado a la red de un operador 
	     * asignado en la SIM insertada en el dispositivo */

	    // 1)(Checks if we are in the Eurozone using the SIM's Country Network)
	    try {
	        TelephonyManager manager = (TelephonyManager) activity
	                .getSystemService(Context.TELEPHONY_SERVICE);

	        /*Returns la ISO country code equivalent of the current SIM operator's
	         * country code*/
	        String countryCode = manager.getSimCountryIso();

	        if (countryCode != null) {
	            // A missing SIM gives an empty or short code, which fails this length test and
	            // falls through to the next check.
	            if ((countryCode.length() == 2) /*Check la correct length */
	                    && EUCountry.contains(countryCode.toUpperCase()))
	                return true;
	        }
	    } catch (Exception e) {
	        error = true;
	    }

	    // 2)(Checks if we are in the Eurozone using the RIL's country )
	    try {
	        TelephonyManager manager = (TelephonyManager) activity
	                .getSystemService(Context.TELEPHONY_SERVICE);
	        
	        // The network country check runs only on phone types other than CDMA and NONE.
	        if ((manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
	                && (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
	    
	            String countryCode = manager.getNetworkCountryIso();
	    
	            if (countryCode != null) {
	                // Check if correct length (will be "US" not
	                // USA)
	                if (countryCode.length() == 2 &&
	                        EUCountry.contains(countryCode.toUpperCase()))
	                    return true;
	            }
	        }
	    } catch (Exception e) {
	        error = true;
	    }

	    // 3)(Local country check, checking the default time zone) 
	    try {
	        // Examples: "Europe/Madrid" contains "euro" and returns true. "UTC" is shorter than 10
	        // characters, counts as an error and also returns true. "America/New_York" leaves the
	        // result to the other checks.
	        TimeZone tz = TimeZone.getDefault();
	        String timeZoneID = tz.getID();

	        // Too short time zone IDs are treated as undetectable
	        String str = timeZoneID.toLowerCase();
	        if(str.length()<10) error=true;
	        else {
	            if(str.contains("euro"))
	                return true;
	        }


	    } catch (Exception ex) {
	        error = true;
	    }

	    if (error)
	        return true;

	    // No? Then return false (we are not in the EU)
	    return false;
	}
	
	public void showCookies()
	{
		//CHECK FIRST LAUNCH
		final SharedPreferences settings = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
		// This flag lives in a separate preferences file and is cleared only by the OK button.
		// Outside the EU it is never cleared, so the check repeats on every launch.
		Boolean firstRun = settings.getBoolean("isFirstRun", true);
		if(firstRun && this.isEU(activity))
		{
			
		    TextView tv = new TextView(activity);
		    tv.setText(R.string.cookies_msg);
		    // Makes links inside the message tappable.
		    tv.setMovementMethod(LinkMovementMethod.getInstance());
		    AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		    ab.setCancelable(false)
		    .setTitle("Cookies")
		    .setView(tv) 
		    .setNeutralButton("OK",new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		            
		             // Sets the launch indicator to false
		            settings.edit().putBoolean("isFirstRun", false).commit();
		             
		         }}).show();		
		}
	}
	
	int activityLayout;
	
	/**
	 * Call this from the activity's onDestroy so the ad objects and the rate timer do not outlive
	 * the activity.
	 */
	public void finish()
	{
		if(bannerFb!=null) bannerFb.destroy();
		if(interstitialFb!=null) interstitialFb.destroy();		
		if(rateTimer!=null) rateTimer.cancel();
		if(proDialog!=null) proDialog.dismiss();
	}
}

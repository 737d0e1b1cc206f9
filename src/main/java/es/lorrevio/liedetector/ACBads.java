/*
 * Mediates interstitial and banner ads across several ad networks, and shows server-driven
 * cross-promotion images, a rate prompt, an exit dialog and a cookies notice inside one host
 * activity. The constructor starts the Async task that downloads a text config. When that task
 * finishes on the UI thread it starts the first banner and the promo image downloads.
 * DownloadImageTask then draws the splash image or the icons once their bitmaps arrive. Banners
 * and interstitials each walk a 1-based network order taken from the config, moving to the next
 * position on failure until one shows or the positions run out. All views are added to the
 * RelativeLayout whose id is given to the constructor.
 */
package es.lorrevio.liedetector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.TimeZone;

public class ACBads {

	//GENERAL
	Activity activity;
	/**
	 * Resource id of the RelativeLayout that every banner, splash image and promo icon is added
	 * to; each draw method looks it up again with findViewById.
	 */
	int layout_xml; //RelativeLayout container
	/**
	 * Created once in the constructor and reused by every interstitial_appnext call.
	 */
	Interstitial interstitialAppnext;
	
	//CONFIG FROM SERVER (ads order, cross promo config)
	String int_net1="",int_net2="",int_net3="",int_net4="";
	String ban_net1="",ban_net2="",ban_net3="";
	
	//RATE
	CountDownTimer rateTimer;
	/**
	 * In-memory only, so it limits the rate prompt to one timer per instance of this class, not
	 * per calendar day.
	 */
	boolean rated_today=false;
	
	//FACEBOOK
	com.facebook.ads.InterstitialAd fanInter;
	AdView fanBanner;
	
	//ADMOB
	com.google.android.gms.ads.InterstitialAd interstitial_admob;// The Interstitial ad
	AdRequest adRequest_admob;// Request Interstitial Ad without testing
	ProgressDialog dialog;// Shown until the first interstitial load ends
	
	//ADS COUNTERS (used to move to next available ad net)
	final int MAX_INT_CONT=4;
	final int MAX_BAN_CONT=3;
	/**
	 * Current 1-based position in the interstitial and banner network orders; failure callbacks
	 * add one and pass the new value to the matching fallback method.
	 */
	int int_cont=1, ban_cont=1;
	/**
	 * Set by a successful load or show; a fallback call finding its flag true stops the chain.
	 */
	boolean ban_visible=false, int_visible=false;
	
	//CROSS PROMO
	String app1_url="", app2_url="", app3_url="";
	ImageView app1_icon,app2_icon,app3_icon,app1_interstitial;
	TextView 	app1_interstitial_close;
	//splashicons: promo icons fixed at the bottom of interstitial splash ads
	final int SPLASHICONS_SIZE=80; //square size of icons
	final int SPLASHICONS_MARGIN_BOTTOM=200; //margin from bottom
	final int SPLASHICONS_MARGIN_SIDE=40; //margin from sides
	/**
	 * The first three flags come from the promo config; splashinter_showing is true while the
	 * full-screen promo image is on screen, and it blocks the exit dialog.
	 */
	boolean splashinter=false,splashicons=false,exiticons=false, splashinter_showing=false;
	/**
	 * Config and image file names are appended directly to this value, so it needs its trailing
	 * slash.
	 */
	String url_server=System.getProperty("liedetector.url_server","https://promo-server.example/");
	
	
	/**
	 * Order matters: the config download runs in the background and its completion starts the
	 * banner, while the AdMob interstitial is cached right away so it may already be loaded when
	 * ads_interstitial is first called. An interstitial request made before the config arrives
	 * finds int_net1 empty and falls back to AdMob.
	 */
	public ACBads(Activity app, int layout) {
		this.activity=app;
		this.layout_xml=layout; 
		//Get server configuration (ads config + cross promo config)
		new Async().execute();
		//Cache admob interstitial
		ads_cacheInterstitial();
		interstitialAppnext = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");
		AppBrain.init(activity); 
	}

	//DRAW INTERSTITIAL SPLASH (FULLSCREEN IMAGE)
	public void cross_splashinter() {
		// A new ImageView is made on every call; it is only added to the layout by
		// draw_interstitial after its bitmap has downloaded.
		app1_interstitial = new ImageView(activity);
		new DownloadImageTask(app1_interstitial,"splashinter").execute(url_server+"interstitial.jpg");
	}
		
	//DRAW SPLASH ICONS CALL
	public void cross_splashicons() {
		// Each icon view is created and downloaded only when its field is null, so the splash and
		// exit paths share the same three views. When both flags are set, onPostExecute calls this
		// method first, and cross_exiticons then finds all three fields non-null and starts
		// nothing.
		if(app1_icon==null){
			// The tag starts as an empty string so later getTag().equals("ready") checks never run
			// on null.
			app1_icon=new ImageView(activity); app1_icon.setTag(""); 
			new DownloadImageTask(app1_icon,"splashicons").execute(url_server+"abeita_icon1.png");
		}
		if(app2_icon==null) {
			app2_icon=new ImageView(activity); app2_icon.setTag(""); 
			new DownloadImageTask(app2_icon,"splashicons").execute(url_server+"abeita_icon2.png");
		}
		if(app3_icon==null) {
			app3_icon=new ImageView(activity); app3_icon.setTag(""); 
			new DownloadImageTask(app3_icon,"splashicons").execute(url_server+"abeita_icon3.png");
		}
	}
	
	//DRAW EXIT ICONS CALL
	public void cross_exiticons() {
		if(app1_icon==null){
			app1_icon=new ImageView(activity); app1_icon.setTag(""); 
			new DownloadImageTask(app1_icon,"exiticons").execute(url_server+"abeita_icon1.png");
		}
		if(app2_icon==null) {
			app2_icon=new ImageView(activity); app2_icon.setTag(""); 
			new DownloadImageTask(app2_icon,"exiticons").execute(url_server+"abeita_icon2.png");
		}
		if(app3_icon==null) {
			app3_icon=new ImageView(activity); app3_icon.setTag(""); 
			new DownloadImageTask(app3_icon,"exiticons").execute(url_server+"abeita_icon3.png");
		}
	}
	
	
	//Removes the splash promo icons from the layout
	public void remove_splashicons() {
		// removeView is only called for icons that are attached, so calling this before the icons
		// are drawn does nothing.
		RelativeLayout lay = activity.findViewById(layout_xml);
		if(app1_icon!=null&&app1_icon.getParent()!=null) lay.removeView(app1_icon);
		if(app2_icon!=null&&app2_icon.getParent()!=null) lay.removeView(app2_icon);
		if(app3_icon!=null&&app3_icon.getParent()!=null) lay.removeView(app3_icon);
	}
	
	//Draw extra cross promo images in the splash screen
	public void draw_splashicons() {
		// Needs all three icon views to exist; it is reached only from DownloadImageTask after all
		// three carry the "ready" tag.
		final RelativeLayout lay = activity.findViewById(layout_xml);
		// Three 80 dp squares sit 200 dp above the bottom edge: the first 40 dp from the left, the
		// second centered, the third 40 dp from the right.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpsToPixels(SPLASHICONS_SIZE),dpsToPixels(SPLASHICONS_SIZE));
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.setMargins(dpsToPixels(SPLASHICONS_MARGIN_SIDE),0,0,dpsToPixels(SPLASHICONS_MARGIN_BOTTOM));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dpsToPixels(SPLASHICONS_SIZE),dpsToPixels(SPLASHICONS_SIZE));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.setMargins(0,0,0,dpsToPixels(SPLASHICONS_MARGIN_BOTTOM));
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(dpsToPixels(SPLASHICONS_SIZE),dpsToPixels(SPLASHICONS_SIZE));
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.setMargins(0,0,dpsToPixels(SPLASHICONS_MARGIN_SIDE),dpsToPixels(SPLASHICONS_MARGIN_BOTTOM));
		
		// Each listener acts on ACTION_DOWN and returns true for every event, so one press opens
		// the store page at once and the later events of that gesture are consumed.
		app1_icon.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int action = event.getActionMasked();
				if(action==MotionEvent.ACTION_DOWN){
					Intent promo = new Intent(Intent.ACTION_VIEW);
					promo.setData(Uri.parse("market://details?id="+ app1_url));
					activity.startActivity(promo);
				}
	            return true;
	        }
	    });
		app2_icon.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int action = event.getActionMasked();
				if(action==MotionEvent.ACTION_DOWN){
					Intent promo = new Intent(Intent.ACTION_VIEW);
					promo.setData(Uri.parse("market://details?id="+ app2_url));
					activity.startActivity(promo);
				}
	            return true;
	        }
	    });
		app3_icon.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int action = event.getActionMasked();
				if(action==MotionEvent.ACTION_DOWN){
					Intent promo = new Intent(Intent.ACTION_VIEW);
					promo.setData(Uri.parse("market://details?id="+ app3_url));
					activity.startActivity(promo);
				}
	            return true;
	        }
	    });
		
		lay.addView(app1_icon, params1);
		lay.addView(app2_icon, params2);
		lay.addView(app3_icon, params3);
		activity.setContentView(lay);
		
		//Because this action is done after a callback (either full splash or image splash loaded, we need to redraw splash image because it was already drawn)
		if(app1_interstitial!=null && app1_interstitial_close!=null) { app1_interstitial.bringToFront(); app1_interstitial_close.bringToFront(); lay.invalidate(); }
	}
	
	/**
	 * Needs app1_interstitial set by cross_splashinter and its bitmap already loaded. It adds that
	 * image at full size with a " Close " label in the top-right corner, raises both above any
	 * banner or icons, and sets splashinter_showing.
	 */
	public void draw_interstitial() {
		final RelativeLayout lay = activity.findViewById(layout_xml);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_text.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		params_text.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		// These margins are raw pixels, not converted with dpsToPixels.
		params_text.setMargins(0,20,20,0);
		app1_interstitial_close=new TextView(activity); app1_interstitial_close.setText(" Close ");
		app1_interstitial_close.setTextColor(Color.DKGRAY); app1_interstitial_close.setTextSize(15);
		// Close acts on ACTION_UP, so the label is removed only when the finger is lifted.
		app1_interstitial_close.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int action = event.getActionMasked();
	            if(action==MotionEvent.ACTION_UP){
	            	lay.removeView(app1_interstitial); lay.removeView(app1_interstitial_close); splashinter_showing=false;
	            }
	            return true;
	        }
	    });
		// Touching the image opens the store page for app1_url and then removes both views, so the
		// splash image is shown at most once per download.
		app1_interstitial.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int action = event.getActionMasked();
				if(action==MotionEvent.ACTION_DOWN){
					Intent promo = new Intent(Intent.ACTION_VIEW);
					promo.setData(Uri.parse("market://details?id="+app1_url));
					activity.startActivity(promo);
					lay.removeView(app1_interstitial); lay.removeView(app1_interstitial_close); splashinter_showing=false;
				}
	            return true;
	        }
	    });
		lay.addView(app1_interstitial, params);
		lay.addView(app1_interstitial_close,params_text);
		activity.setContentView(lay);
		app1_interstitial.bringToFront(); app1_interstitial_close.bringToFront();
		lay.invalidate();
		splashinter_showing=true;
	}
	
	/***********************************************/
	/**************(FIRST CALL) ADS BANNER CALL******************/
	/***********************************************/
	public void ads_banner() {
		// Each banner chain starts again from the first net.
		ban_cont=1; ban_visible=false;
		// Before the config arrives ban_net1 is empty and the final else starts AdMob.
		if(ban_net1.equals("admob")) banner_admob();
		else if(ban_net1.equals("facebook")) banner_facebook();
		else if(ban_net1.equals("appbrain")) banner_appbrain();
		else banner_admob(); //Not showing for now appnext
	}
	/***********************************************/
	/**************ADS BANNER CALLBACKS******************/
	/***********************************************/
	public void ads_banner(int next_net) {
		// Trace with all three networks failing: position 1 fails and calls this with 2, then 3,
		// then 4; 4 is greater than MAX_BAN_CONT, so ban_cont goes back to 1 and nothing more is
		// requested.
		if(ban_visible||next_net>MAX_BAN_CONT) {ban_cont=1; return; } //Banner already visible, or all banner nets failed -> reset counter
		String next_net_name="";
		switch(next_net){
			case 1:
				next_net_name=ban_net1;
				break;
			case 2:
				next_net_name=ban_net2;
				break;
			case 3:
				next_net_name=ban_net3;
				break;
		}
		if(next_net_name.equals("admob")) banner_admob();
		else if(next_net_name.equals("facebook")) banner_facebook();
		else if(next_net_name.equals("appbrain")) banner_appbrain();
		else {
			// A name that matches no known network falls back by position, so config
			// "x-facebook-appbrain" still starts AdMob at position 1.
			switch(next_net){ //unknown net name: default order
				case 1:
					banner_admob();
					break;
				case 2:
					banner_facebook();
					break;
				case 3:
					banner_appbrain();
					break;
			}
		}
	}
	
	/**
	 * Each call builds a new AdMob banner anchored to the bottom of the layout; success marks the
	 * banner visible and failure removes the view and moves to the next configured position.
	 */
	public void banner_admob() {
		final RelativeLayout lay = activity.findViewById(layout_xml);
		final com.google.android.gms.ads.AdView adView_admob = new com.google.android.gms.ads.AdView(activity); // Create an ad.
		adView_admob.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
		adView_admob.setAdSize(AdSize.SMART_BANNER);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		lay.addView(adView_admob, params);
		AdRequest adRequest = new AdRequest.Builder().build(); // Create an ad request.
		
		adView_admob.loadAd(adRequest); // Start loading the ad.
		adView_admob.setAdListener(new AdListener(){
		 	@Override
			public void onAdLoaded() {
		 		// ban_visible stops any later fallback call, and ban_cont goes back to the first
		 		// position for the next chain.
		 		ban_visible=true; ban_cont=1;
		 		//Because any interstitial ad was showing, added banner has drawn itself on first place
				if(app1_interstitial!=null && app1_interstitial_close!=null) { app1_interstitial.bringToFront(); app1_interstitial_close.bringToFront(); lay.invalidate(); }
		 	}
		 	@Override
			public void onAdFailedToLoad(int code) {
				// The failed view is taken out first so that the next network's banner does not
				// stack on top of an empty one.
				lay.removeView(adView_admob);
		 		ban_cont+=1;
				ads_banner(ban_cont);
		 	}
			@Override
			public void onAdOpened() {}
			@Override
			public void onAdClosed() {}
			@Override
			public void onAdLeftApplication() {}
		});
	}
	
	
	/**
	 * Same flow as banner_admob but through the Facebook AdView, which is kept in a field and
	 * reported through onError and onAdLoaded.
	 */
	public void banner_facebook(){
		fanBanner = new AdView(activity, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50); // Instantiate an AdView object. Your placement ID is the second param.
		final RelativeLayout lay = activity.findViewById(layout_xml);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		lay.addView(fanBanner, params);
		fanBanner.setAdListener(new com.facebook.ads.AdListener() {
		    @Override
		    public void onError(Ad ad, AdError adError) {
				lay.removeView(fanBanner);
		 		ban_cont+=1;
				ads_banner(ban_cont);
		    }
		    @Override
		    public void onAdLoaded(Ad ad) {
		    	ban_visible=true; ban_cont=1;
		 		//Because any interstitial ad was showing, added banner has drawn itself on first place
				if(app1_interstitial!=null && app1_interstitial_close!=null) { app1_interstitial.bringToFront(); app1_interstitial_close.bringToFront(); lay.invalidate(); }
		    }
		    @Override
		    public void onAdClicked(Ad ad) {}
		});
		fanBanner.loadAd();// Load the ad
	}

	/**
	 * No load listener is attached, so this banner never sets ban_visible and never moves the
	 * chain on to another network.
	 */
	public void banner_appbrain() {
		AppBrainBanner banner = new AppBrainBanner(activity);
		final RelativeLayout lay = activity.findViewById(layout_xml);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		lay.addView(banner, params);
		ban_cont=1;
 		//Because any interstitial ad was showing, added banner has drawn itself on first place
		if(app1_interstitial!=null && app1_interstitial_close!=null) { app1_interstitial.bringToFront(); app1_interstitial_close.bringToFront(); lay.invalidate(); }

	}

	/***********************************************/
	/**************ADS INTERSTITITAL CACHE & CALL ******************/
	/***********************************************/
	//Admob interstitial need caching
	public void ads_cacheInterstitial() {
		
		// The progress dialog is closed on the first load or failure, or by finish(). A later reload
		// after onAdClosed reuses this listener, and the dismiss calls then do nothing visible.
		dialog = ProgressDialog.show(activity, "", "Initializing..", true);
		// One interstitial object serves the whole lifetime; the onAdClosed listener reloads it,
		// so interstitial_admob normally finds a cached ad from the second show onward.
		interstitial_admob = new com.google.android.gms.ads.InterstitialAd(activity);// Create the interstitial
	    interstitial_admob.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		requestNewInterstitial();// Create ad request.
		interstitial_admob.setAdListener(new AdListener() { //Register callbacks
			@Override
			public void onAdClosed() {
				requestNewInterstitial(); //Caching again
			}
		@Override
			public void onAdLoaded() {
				if(dialog!=null)dialog.dismiss();
			}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			if(dialog!=null)dialog.dismiss();
		};
		});
	}
	/**
	 * Replaces the stored request each time and starts a new load on the shared interstitial.
	 */
	private void requestNewInterstitial() {
		adRequest_admob = new AdRequest.Builder().build();
		interstitial_admob.loadAd(adRequest_admob);
	}
	
	/**
	 * Nothing is shown while the app process is not in the foreground. Otherwise the chain
	 * restarts at position 1, with AdMob used when int_net1 is empty or unknown.
	 */
	public void ads_interstitial() {
		if(isAppOnForeground(activity)) {
			int_visible=false; int_cont=1;
			if(int_net1.equals("admob")) interstitial_admob();
			else if(int_net1.equals("facebook")) interstitial_facebook();
			else if(int_net1.equals("appnext")) interstitial_appnext();
			else if(int_net1.equals("appbrain")) interstitial_appbrain();
			else interstitial_admob();
		}
	}
	
	public void ads_interstitial(int next_net){
		// With four positions, a chain in which every network fails ends when position 5 is
		// requested, and int_cont is then reset to 1.
		if(int_visible||next_net>MAX_INT_CONT) {int_cont=1;return; } // interstitial already shown, or all ad nets failed -> reset counter
		String next_net_name="";
		switch(next_net){
			case 1:
				next_net_name=int_net1;
				break;
			case 2:
				next_net_name=int_net2;
				break;
			case 3:
				next_net_name=int_net3;
				break;
			case 4:
				next_net_name=int_net4;
				break;
		}
		if(next_net_name.equals("admob")) interstitial_admob();
		else if(next_net_name.equals("facebook")) interstitial_facebook();
		else if(next_net_name.equals("appnext")) interstitial_appnext();
		else if(next_net_name.equals("appbrain")) interstitial_appbrain();
		else {
			// As for banners, an unknown name at a position uses that position's default network.
			switch(next_net){ //unknown net name: default order
				case 1:
					interstitial_admob();
					break;
				case 2:
					interstitial_facebook();
					break;
				case 3:
					interstitial_appnext();
					break;
				case 4:
					interstitial_appbrain();
					break;
			}
		}
	}
	
	
	/**
	 * Does not load here: it only shows an ad that ads_cacheInterstitial or a later reload has
	 * already cached. A miss moves to the next position straight away, inside the same call.
	 */
	public void interstitial_admob(){
		if(interstitial_admob.isLoaded()){
			int_visible=true;
			interstitial_admob.show();
		}else {int_cont+=1; ads_interstitial(int_cont); } //Not loaded yet: try next net
	}
	
	public void interstitial_facebook(){
		if(fanInter!=null) fanInter.destroy(); // the one from an earlier call is no longer needed
		// A fresh Facebook interstitial is requested on every call; it is shown as soon as it
		// loads, or the chain moves on if it reports an error.
		fanInter = new com.facebook.ads.InterstitialAd(activity, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");//2nd param: FB placement
	    fanInter.setAdListener(new InterstitialAdListener() {
	        @Override public void onError(Ad ad, AdError error) {int_cont+=1; ads_interstitial(int_cont); }
	        // int_visible is set before show so that a late error from another network's callback
	        // does not start a second interstitial.
	        @Override public void onAdLoaded(Ad ad) {int_visible=true; fanInter.show();}
	        @Override public void onAdClicked(Ad ad) {}
	        @Override public void onInterstitialDisplayed(Ad ad) {}
	        @Override public void onInterstitialDismissed(Ad ad) {}
	    });
	    fanInter.loadAd();
	}

	public void interstitial_appnext(){
		// Loads on the shared Appnext object and shows it as soon as its loaded callback fires; an
		// error moves the chain to the next position.
		interstitialAppnext.loadAd();
		interstitialAppnext.setOnAdLoadedCallback(new OnAdLoaded() {
		    @Override
		    public void adLoaded() {
		    	int_visible=true; interstitialAppnext.showAd();
		    }
		  });
		interstitialAppnext.setOnAdErrorCallback(new OnAdError() {
		    @Override
		    public void adError(String error) {int_cont+=1; ads_interstitial(int_cont); }
		  });
	}
	
	public void interstitial_appbrain(){
		// AppBrain is asked to show directly and reports nothing back, so this step neither sets
		// int_visible nor moves the chain on.
		AppBrain.getAds().showInterstitial(activity);
	}
	
	/***********************************************/
	/**************EXIT ICONS******************/
	/***********************************************/
		
	//ALERT Dialog specifying exit dialog
	public void showExitDialog(int offsetTime) {
		// The dialog is skipped entirely while the full-screen promo image is on screen.
		if(!splashinter_showing){
			final Dialog exitDiag = new Dialog(activity);
			// Not cancelable, so it is closed only through its buttons or a promo icon.
			exitDiag.setCancelable(false);
		    exitDiag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			exitDiag.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Promo icons appear only when all three downloads ended with the "ready" tag;
			// otherwise the plain exit layout is used. The config sets exiticons on its worker thread
			// before app1_icon..app3_icon are created on this one, so both are checked first.
			if(exiticons&& app1_icon!=null && app1_icon.getTag().equals("ready") && app2_icon.getTag().equals("ready") && app3_icon.getTag().equals("ready")){
				// The promo layout reuses the drawables already downloaded into the three shared
				// icon views instead of fetching them again.
				exitDiag.setContentView(R.layout.layout_dialog_exit_promo);
				ImageView icon1 = exitDiag.findViewById(R.id.img_icon1);
				ImageView icon2 = exitDiag.findViewById(R.id.img_icon2);
				ImageView icon3 = exitDiag.findViewById(R.id.img_icon3);
				icon1.setImageDrawable(app1_icon.getDrawable());
				icon2.setImageDrawable(app2_icon.getDrawable());
				icon3.setImageDrawable(app3_icon.getDrawable());
				// These listeners do not check the action, so the first touch event opens the
				// store page and closes the dialog.
				icon1.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
						Intent promo = new Intent(Intent.ACTION_VIEW);
						promo.setData(Uri.parse("market://details?id="+ app1_url));
						activity.startActivity(promo);
						exitDiag.dismiss();
			            return true;
			        }
			    });
				icon2.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
						Intent promo = new Intent(Intent.ACTION_VIEW);
						promo.setData(Uri.parse("market://details?id="+ app2_url));
						activity.startActivity(promo);
						exitDiag.dismiss();
			            return true;
			        }
			    });
				icon3.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
						Intent promo = new Intent(Intent.ACTION_VIEW);
						promo.setData(Uri.parse("market://details?id="+ app3_url));
						activity.startActivity(promo);
						exitDiag.dismiss();
			            return true;
			        }
			    });
			}else exitDiag.setContentView(R.layout.layout_dialog_exit);
	
			// Both layouts need views with ids button_yes and button_no.
			Button bt_yes = exitDiag.findViewById(R.id.button_yes);
			Button bt_no = exitDiag.findViewById(R.id.button_no);
			
			bt_yes.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	// Any touch on yes ends the whole process at once, not just the activity.
		        	System.exit(0);
		            return true;
		        }
	    	});
			bt_no.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            exitDiag.dismiss();
		            return true;
		        }
	    	});
			// The Handler is bound to the calling thread's looper, so the dialog appears
			// offsetTime milliseconds after this call.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    public void run() {exitDiag.show();}
			}, offsetTime);
		}
	}
	
	/***********************************************/
	/***********RATE PROMPT*********************/
	/***********************************************/
    public void rateApp(int pMilliseconds){
    	// The "rate" preference defaults to true and becomes false only after the user taps YES.
    	final SharedPreferences sharedPreferences = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		if ( sharedPreferences.getBoolean("rate", true) && !rated_today ){
			// The interval equals the total duration, so onTick has no work and the prompt appears
			// once, after pMilliseconds.
			rateTimer = new CountDownTimer(pMilliseconds, pMilliseconds) {
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {
		            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            builder.setMessage("Do you like it? Please rate with 5 stars!")
		                   .setCancelable(false)
		                   .setPositiveButton("YES", new DialogInterface.OnClickListener() {
		                       public void onClick(final DialogInterface dialog, final int id) {
		                           final Intent rate = new Intent(Intent.ACTION_VIEW);
		                           rate.setData(Uri.parse("market://details?id="+ activity.getApplicationContext().getPackageName()));
		                           activity.startActivity(rate);
		                           final SharedPreferences.Editor editor = sharedPreferences.edit();
		                           editor.putBoolean("rate", false);
		                           // Writing false here stops every later call from scheduling the
		                           // prompt; "no" writes nothing, so the prompt can come back in a
		                           // later instance.
		                           editor.commit();
		                       }})
		                   .setNegativeButton("no", new DialogInterface.OnClickListener() {
		                       public void onClick(final DialogInterface dialog, final int id) {}  });
		            final AlertDialog alert = builder.create();
		            alert.show();
				}
			}.start();
			// Set as soon as the timer starts, so a second call in the same instance does nothing
			// even if the prompt has not appeared yet.
			rated_today=true;
		}
    }
    
	/***********************************************/
	/**************GENERAL******************/
	/***********************************************/
	
    //Checks whether the app process is in the foreground
    private boolean isAppOnForeground( Context context) {
        // Returns true only when a running process whose name equals the package name has
        // foreground importance; a null process list counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for ( ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (appProcess.processName.equals(packageName))) {
                return true;
            }
        }
        return false;
    }

    //Cancels the pending rate prompt and closes the loading dialog
 	public void finish(){
 		// Meant for the host's teardown: it stops a pending rate prompt and closes the loading
 		// dialog if the first interstitial load has not ended yet.
 		if(rateTimer!=null)rateTimer.cancel();
 		if(dialog!=null)dialog.dismiss();
 	}
 	
 	//Converts dps to device pixels
 	public int dpsToPixels(int dps){
 		float scale = activity.getResources().getDisplayMetrics().density;
 		// Rounded to nearest. For example, 80 dp at density 2.0 gives (int)(160 + 0.5) = 160 px.
 		return (int) (dps * scale + 0.5f); 
	}
 	
	//Return rated and other getters
 	public boolean isRated(){
		// True when the user already tapped YES in an earlier session, or when the prompt was
		// scheduled in this instance.
		return !activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getBoolean("rate", true ) || rated_today;
	}
	@SuppressLint("NewApi")
	public int getScreenWidth(){
            // Returns the default display's size in pixels.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
	}
	@SuppressLint("NewApi")
	public int getScreenHeight(){
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
	}

	
	/***********************************************/
	/**************DRAW************************/
	/***********************************************/
	//Button activation COUNT-DOWN BUTTON
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void countDownButton(final Button b,final int seconds, final String textColor){
		// The button stays disabled and grey while it counts down, then reads START in the given
		// color. textColor must be a string Color.parseColor accepts, or onFinish throws.
		b.setTextColor(Color.GRAY);
		b.setEnabled(false);
		new CountDownTimer(seconds*1000, 1000) {
		    public void onTick(long millisUntilFinished) {
		    	// Integer division truncates, so 4999 ms remaining shows "(4)".
		    	b.setText("("+millisUntilFinished/1000+")");
		    }
		    @SuppressLint("NewApi")
		    public void onFinish() {
				b.setEnabled(true);
				b.setText("START");
				b.setTextColor(Color.parseColor(textColor));
		    }
		 }.start();
	}
	
	
	/***********************************************/
    /*************COOKIES**********************/
    /***********************************************/
  	
  	private enum EUCountry {
  	    /**
  	     * Two-letter codes compared by isEU, ignoring case.
  	     */
  	    AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK;
  	    /**
  	     * Scans every constant and compares names ignoring case, so "es" and "ES" both match.
  	     */
  	    public static boolean contains(String s){
  	    	boolean exists = false;
	  	    for (EUCountry c : EUCountry.values())  if (c.name().equalsIgnoreCase(s)) { exists = true; break; }
	  	    return exists;
  	    }
  	};
  	
    //Detect if user comes from EU
	public boolean isEU(Activity a) {

  	    // Records that a check could not be completed; it becomes the result when no check finds
  	    // an EU match.
  	    boolean error = false;

  	    //Check 1 - SIM
  	    try {
  	        // Check order is SIM country, then network country, then time zone; the first positive
  	        // check returns true at once.
  	        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
  	        String simCountry = tm.getSimCountryIso();
  	        if(simCountry!=null && simCountry.length()==2 && EUCountry.contains(simCountry.toUpperCase()))return true;
  	    } catch(Exception e) {error = true;}

  	    //Check 2 - Network
  	    try {
  	        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
  	        // The network country is only read on phones that are neither CDMA nor without a
  	        // radio.
  	        if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
	  	        String networkCountry = tm.getNetworkCountryIso();
	  	        if(networkCountry!=null && networkCountry.length()==2 && EUCountry.contains(networkCountry.toUpperCase()))return true;
  	        }
  	    } catch(Exception e) {error = true;}

  	    //Check 3 - Timezone
  	    try {
  	        // An ID such as "Europe/Madrid" lowercases to "europe/madrid" and contains "euro". An
  	        // ID shorter than 10 characters, such as "UTC", is treated as undecidable.
  	        String tz = TimeZone.getDefault().getID().toLowerCase();
  	        if(tz.length() < 10) error = true;
  	        else if(tz.contains("euro")) return true;
  	    } catch (Exception e) { error = true;}

  	    // Returns true when any check threw or the time zone ID was short, so a device whose
  	    // region cannot be determined is handled as EU.
  	    return error;
  	}
  	
    public void showCookies() {
    	// Uses a preferences file separate from the rate prompt's. The flag is cleared only by OK,
    	// so a non-EU device repeats the EU check on every call.
    	final SharedPreferences settings = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    	if(settings.getBoolean("isFirstRun", true)) if(isEU(activity)){
    		// LinkMovementMethod makes links in the message text clickable inside the dialog.
    		final TextView textView = new TextView(activity); textView.setText(R.string.cookies_msg); textView.setMovementMethod(LinkMovementMethod.getInstance());
  			new AlertDialog.Builder(activity).setCancelable(false).setTitle("Cookies").setView(textView).setNeutralButton("OK", new DialogInterface.OnClickListener() {
  	          public void onClick(DialogInterface dialog, int which) {
  	        	  settings.edit().putBoolean("isFirstRun", false).commit();
  	          }
  	        }).show();
    	}
    }
  	
	
	
	
	/*************************************************************/
	/**************GET FROM SERVER CONFIG (ADS + XPROMO ******************/
	/*************************************************************/
	public class Async extends AsyncTask<String, Integer, String> { //Obtiene la configuración en segundo plano
		 /**
		  * Runs on a worker thread and only fills fields; onPostExecute reads them afterwards on
		  * the UI thread.
		  */
		 @Override
		 protected String doInBackground(String... arg0) {
			 //PASO 1: obtener string de crossx.txt
		  	 String s_ads="", s_promo="";
		  	 BufferedReader reader = null;
		     try{
		        // The whole file is read into one string, one newline per line.
		        URL url = new URL(url_server+"crossx.txt");
		        URLConnection con = url.openConnection();
		        reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		        String linea;
		        while((linea = reader.readLine()) != null) s_ads += linea+"\n";
		        // Text before the "CROSSXPROMO_PROMO" marker is the ads section and text after it
		        // is the promo section. If the marker is missing, substring(-1) throws and the
		        // catch leaves s_promo empty and s_ads holding the whole file.
		        s_promo = s_ads.substring(s_ads.indexOf("CROSSXPROMO_PROMO") );
		        s_ads = s_ads.substring(0,s_ads.indexOf(s_promo));
		        // Cuts the rest of the marker line, so s_promo now starts with a newline.
		        s_promo=s_promo.substring(s_promo.indexOf("\n"));
		        // The group key is "crossx." plus the package name after its first dot. For a
		        // package "es.lorrevio.liedetector" this gives "crossx.lorrevio.liedetector", which the
		        // config text writes as "crossx&lorrevio&liedetector".
		        String pack = activity.getApplicationContext().getPackageName(); pack=pack.substring(pack.indexOf(".")+1); pack="crossx."+pack;
		        // split(key)[1] is the text after the group key and its split("\n")[1] is the line
		        // below the key line. Without a matching group, the first line of the ads section
		        // is used.
		        if(s_ads.contains(pack.replace(".", "&"))) s_ads = s_ads.split(pack.replace(".", "&"))[1].split("\n")[1]; //Group
		        else s_ads = s_ads.split("\n")[0]; //Master
		        if(s_promo.contains(pack.replace(".", "&"))) s_promo = s_promo.substring(s_promo.indexOf(pack.replace(".", "&")) );

		     } catch(MalformedURLException e) {e.printStackTrace();} catch(IOException e) {e.printStackTrace();} catch(Exception e) {e.printStackTrace();}
		     finally{if (reader != null) try {reader.close();} catch (IOException e) {e.printStackTrace();}}
		   //PASO 2: interpretar string crossx (ads and promo)
		     try {
		         // Expected ads line shape is four interstitial names, a slash, and three banner
		         // names, all dash-separated, for example
		         // "admob-facebook-appnext-appbrain/facebook-admob-appbrain".
		         String[] parts_adformat = s_ads.split("/");
		         String int_parts=parts_adformat[0], ban_parts=parts_adformat[1];
		         String[] parts = int_parts.split("-");
		         // Fields are assigned one by one, so a short list sets the names up to the
		         // missing one before the exception; the rest keep their previous values.
		         int_net1=parts[0];int_net2=parts[1];int_net3=parts[2];int_net4=parts[3];
		         parts = ban_parts.split("-");
		         ban_net1=parts[0];ban_net2=parts[1];ban_net3=parts[2];
		     } catch(Exception e) {} //Missing or malformed config: keep default ad nets
		         //Promo if exist
		         try {
		        	 String[] promo_lines = s_promo.split("\n"); 
		        	 String[] promo_conf = promo_lines[1].split("-");
		        	 String[] promo_urls = promo_lines[2].split("-");
		        	 //Parse
		        	 if(promo_conf[0].equals("splashinter_true"))splashinter=true;
		        	 if(promo_conf[1].equals("splashicons_true"))splashicons=true;
		        	 if(promo_conf[2].equals("exiticons_true"))exiticons=true;
		        	 app1_url=promo_urls[0]; app2_url=promo_urls[1]; app3_url=promo_urls[2];
		          } catch(Exception e) {}

		     // Nothing reads this return value; onPostExecute works only from the fields.
		     return s_ads;
		 }
		 @Override
		 protected void onPostExecute(String result) {
			 // The banner is started only here, so its network order comes from the parsed config,
			 // or from the defaults if parsing failed.
			 ads_banner();
			 if(splashinter) cross_splashinter();
			 if(splashicons) cross_splashicons();
			 if(exiticons) cross_exiticons();
		 }
	} 
	

	/***********************************************/
    /*************DOWNLOAD IMAGES (ASYNC)**********************/
    /***********************************************/
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> { 
        /**
         * The view that receives the bitmap; cross_type selects what happens after it arrives.
         */
        ImageView bmImage;
        String cross_type;

        public DownloadImageTask(ImageView bmImage, String cross_type) {
        	this.bmImage = bmImage;
        	this.cross_type=cross_type;
        }

        /**
         * Downloads on a worker thread and returns null when the download or decode fails.
         */
        protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try (InputStream in = new java.net.URL(urldisplay).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) { Log.e("Error", e.getMessage()); e.printStackTrace(); }
        return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
        // result is null when the download or decode failed, and the view is then left without an
        // image; the splash image is then not drawn.
        bmImage.setImageBitmap(result);
        	// The splash image is drawn only with a real bitmap.
        	if(cross_type.equals("splashinter")) {
        		if(result!=null) draw_interstitial();
        	}
        	else if(cross_type.equals("splashicons")) {
        		// The tag becomes "ready" even when result is null, so an icon that failed to
        		// download still counts toward drawing.
        		bmImage.setTag("ready");
        		// All three fields are non-null here, because cross_splashicons creates every view
        		// before any task's onPostExecute can run. The last icon to finish triggers the
        		// single draw.
        		if(app1_icon.getTag().equals("ready") && app2_icon.getTag().equals("ready") && app3_icon.getTag().equals("ready")) draw_splashicons();
        	}
        	else if(cross_type.equals("exiticons")) {bmImage.setTag("ready");}
    }
}

}

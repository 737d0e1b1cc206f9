/*
 * Runs a lie-detector game in one activity by swapping four panels (splash, screen1, screen2,
 * game), hiding all of them and showing one while app_state records which is shown. Pressing the
 * detector image starts a timed scan that flickers the image and vibrates. Releasing early cancels
 * the scan. A finished scan plays a sound and shows a random true or false answer with a flashing
 * background. Every second finished answer calls acbads.ads_interstitial. Back presses step
 * backward through the panels only after the game panel has been reached.
 */
package es.lorrevio.liedetector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class LDGame extends Activity {


	/**
	 * rl and r_game are both bound to R.id.rl_game, so they refer to the same layout.
	 */
	RelativeLayout rl,r_splash,r_game,r_screen1,r_screen2;
	ImageView detector,xray;
	/**
	 * Kept as fields so detectorInterrupt and onDestroy can cancel the running timers.
	 */
	CountDownTimer timer_animateAnswer,timer_scan;
	MediaPlayer mp;
	String detector_status="idle";
	/**
	 * Holds one of "splash", "screen1", "screen2" or "game", and onBackPressed compares against
	 * these exact strings.
	 */
	String app_state="splash";
	/**
	 * Counts finished scans and is reset to 0 once it reaches 2, so every second answer triggers
	 * an interstitial.
	 */
	int scans_count = 0;
	TextView answer,splash_tv,splash_tv2;
	Vibrator vibrator;
	/**
	 * Set true only in screen2_click; because onBackPressed never calls super, back presses do
	 * nothing at all until then.
	 */
	boolean canBack=false;
	SharedPreferences preferences;
	/**
	 * Every ad, rating, exit and cookie call in this activity goes through this object.
	 */
	ACBads acbads;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldgame);

        //OBTENER OBJETOS DE ELEMENTOS DEL LAYOUT
    	detector = findViewById(R.id.iv_detector);
    	xray = findViewById(R.id.iv_xray);
        rl = findViewById(R.id.rl_game);
        answer = findViewById(R.id.tv_answer);
        splash_tv = findViewById(R.id.splash_tv);
        splash_tv2 = findViewById(R.id.splash_tv2);
    	r_splash=findViewById(R.id.rl_splash);
    	r_game=findViewById(R.id.rl_game);
    	r_screen1=findViewById(R.id.rl_screen1);
    	r_screen2=findViewById(R.id.rl_screen2);
    	
    	// ESTABLECER ACCIÓN PARA DETECTAR CUANDO SE TOCA LA IMAGEN DEL DETECTOR
    	detector.setOnTouchListener(detectorTouchListener);
    	
    	//FUENTE PARA MENSAJE DE RESPUESTA
    	Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/spyagency2_1ital.ttf");
    	answer.setTypeface(typeFace);
    	splash_tv.setTypeface(typeFace);
    	splash_tv2.setTypeface(typeFace);
    	setTextShader(splash_tv,Color.GREEN,Color.BLACK);
    	setTextShader(splash_tv2,Color.GREEN,Color.BLACK);
    	
    	//ACTIVAR FACEBOOK LOGGER
    	FacebookSdk.sdkInitialize(getApplicationContext());
    	
    	//INICIALIZAR OBJETO DE ADS
    	acbads = new ACBads(this,R.id.rl_main);
    	    	
    	//INICIALIZAR VIBRADOR
    	vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
    	
    	//RECUPERAR PREFERENCIAS
        preferences=getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE); 
    	
    	//Inicializar sonido del detector de mentiras
    	mp = MediaPlayer.create(this, R.raw.lie_detector_false);

        // Runs last in onCreate, after the layout and fonts are set up.
        acbads.showCookies();    	

    }

    // ESCUCHADOR QUE RECIBE TODO LO QUE HACE EL USUARIO CUANDO SOBRE IMAGEN DETECTOR DESDE QUE PRESIONA HASTA QUE SUELTA
    private View.OnTouchListener detectorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("LD", "0 "+event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("LD", "1");
                detectorScan();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.d("LD", "2");
                detectorInterrupt();
            }
            // Consuming every event, including ACTION_DOWN, is what lets this listener receive the
            // later ACTION_UP or ACTION_CANCEL; otherwise detectorInterrupt would never run on
            // release.
            return true;
        }
    };	

    //ANALIZAR OPCION DE EXIT PARA ENSEÑAR EXITDIALOG
	@Override
	public void onBackPressed() {
		// From the splash panel, the exit dialog is posted with no delay.
		if(app_state.equals("splash")&&canBack) acbads.showExitDialog(0);	
		else if(app_state.equals("screen1")&&canBack)  //SI TOCA EN BACK DESDE EL PRIMERO IR A SPLASH
		{
			acbads.ads_interstitial();
	        
        	// Every panel change hides all four layouts and then shows one, so exactly one is
        	// visible whatever the previous state was.
        	r_splash.setVisibility(View.GONE);
        	r_screen1.setVisibility(View.GONE);
        	r_screen2.setVisibility(View.GONE);
        	r_game.setVisibility(View.GONE);	       
    	
    		r_splash.setVisibility(View.VISIBLE);
    		app_state="splash";	    		
		}
		else if(app_state.equals("screen2")&&canBack) 
		{
        	r_splash.setVisibility(View.GONE);
        	r_screen1.setVisibility(View.GONE);
        	r_screen2.setVisibility(View.GONE);
        	r_game.setVisibility(View.GONE);	       
    	
    		r_screen1.setVisibility(View.VISIBLE);
    		app_state="screen1";			
		}
		
		else if(app_state.equals("game")&&canBack)
		{
        	r_splash.setVisibility(View.GONE);
        	r_screen1.setVisibility(View.GONE);
        	r_screen2.setVisibility(View.GONE);
        	r_game.setVisibility(View.GONE);	       
    	
    		r_screen2.setVisibility(View.VISIBLE);
    		app_state="screen2";
		}
	}
	
	//PETICIÓN DE ESCANEO AL PRESIONAR
    	private void detectorScan(){
    		//Ocultar último mensaje de respusta
    		answer.setVisibility(View.INVISIBLE);
    		//Cambiar fondo
    		changeBackground(rl,R.drawable.lie_background);
    		//Hacer visible rayo laser
    		animateXray(xray);    		
    		detector.setImageResource(R.drawable.detector_fingerprint);
    		detector.setTag("fingerprint");
    		
    		//Iniciar un timer
    		timer_scan=new CountDownTimer(3400,20) {
    		     // Fires about every 20 ms for 3400 ms, roughly 170 ticks. A dark frame always
    		     // reverts on the next tick. Otherwise (int)(random*100) gives 0 to 99, and only
    		     // 96 to 99 switch to dark, a 4% chance per tick. Each tick also vibrates for 25
    		     // ms.
    		     public void onTick(long millisUntilFinished) {
    		        if(detector.getTag().equals("dark"))
    		        {
		    			detector.setImageResource(R.drawable.detector_fingerprint);
		    			detector.setTag("fingerprint");    		        	
    		        }
    		        else{
    		        	//Random double between 0 and 100
    		        	if((int) (Math.random() * 100) > 95){
        		        	detector.setImageResource(R.drawable.detector_dark);
        		        	detector.setTag("dark");
    		        	}
    		        }
    		        detector.invalidate();
    		        vibrator.vibrate(25);
    		     }	    
    		     // Reached only if the finger was held the full 3400 ms, since a release cancels
    		     // the timer first.
    		     public void onFinish() {
    		    	 detectorAnswer();    		     
    		     }
    		  }.start();
    	}
    	
    	//INTERRUMPIR ESCANEO AL DEJAR DE PRESIONAR
        private void detectorInterrupt(){
        	// Also called from detectorAnswer after the timer has already finished; cancelling a
        	// finished CountDownTimer has no effect.
        	timer_scan.cancel();
        	xray.clearAnimation();
        	xray.setVisibility(View.INVISIBLE);
        	// Resets the image but leaves the tag as it was; the next scan sets the tag back to
        	// "fingerprint" anyway.
        	detector.setImageResource(R.drawable.detector);
        }
        
        private void detectorAnswer(){
			mp.start();
        	// Counted before the answer is shown, so the interstitial check below sees this scan.
        	scans_count++;
			detectorInterrupt();	

    		// isTrue returns true when (int)(random*100) is 51 to 99, which is 49 of 100 equally
    		// likely values.
    		if(isTrue() == true){
    			animateAnswer(rl,R.drawable.lie_background,R.drawable.lie_true);
    			answer.setText(R.string.liedetector_true);
        		setTextShader(answer,Color.GREEN,Color.parseColor("#005f04"));
    		}
    		else{
    			animateAnswer(rl,R.drawable.lie_background,R.drawable.lie_false);
    			answer.setText(R.string.liedetector_false);
        		setTextShader(answer,Color.RED,Color.parseColor("#820000"));
    		}
    		answer.setVisibility(View.VISIBLE);
    		animateText(answer);
    		
    		// Called on every answer, with a 2000 ms delay passed to acbads.
    		acbads.rateApp(2000);
    		
    		if(scans_count>=2)
    		{
    			//INTERSTITIAL
    			acbads.ads_interstitial();
    			
    			scans_count=0;
    		}
        }
    
    //ESTABLECER FONDO
    private void changeBackground(View v, int resid){
		v.setBackgroundResource(resid);
    }
    
    //ANIMAR EL IMAGEVIEW DEL XRAY
    private void animateXray(View v){
    	// Moves the beam down by half the detector's height and back, 350 ms each way, repeating
    	// until detectorInterrupt clears it. If the detector has not been laid out yet, the height
    	// is 0 and the beam does not move.
    	int height=detector.getHeight();
    	
    	final TranslateAnimation tranAnimation = new TranslateAnimation(
                0, 0, 0, height/2);
    	tranAnimation.setRepeatMode(Animation.REVERSE);
    	tranAnimation.setRepeatCount(Animation.INFINITE);
    	tranAnimation.setFillAfter(false);
    	tranAnimation.setDuration(350);
    	v.setVisibility(View.VISIBLE);
        v.clearAnimation();    		
    	v.startAnimation(tranAnimation);
    }
    
    //ANALIZAR SI LA PRUEBA DE MENTIRAS DIO POSITIVO O NO
    private boolean isTrue(){
		//Random double between 0 and 100
		if((int) (Math.random() * 100) > 50)
				return true;
		else
    			return false;
    }
    
    //ANIMAR RESPUESTA
    private void animateAnswer(final View v,final int old,final int n){
    	// The view's tag holds the flash state between ticks. About 8 ticks at 125 ms alternate
    	// between the two backgrounds, and onFinish always settles on the new background n with
    	// tag "new".
    	v.setTag("old");
    	timer_animateAnswer = new CountDownTimer(1000,125) {
  		     public void onTick(long millisUntilFinished) {
  					
 					if(v.getTag().toString().equals("old")){
 						v.setBackgroundResource(n);
 						v.setTag("new");
 					}
 					else if(v.getTag().toString().equals("new")){
 						v.setBackgroundResource(old);
 						v.setTag("old");
 					}
 					v.invalidate();    		    	  
  		     }
  		     public void onFinish() {
					v.setBackgroundResource(n);
					v.setTag("new");
  		     }
    	}.start(); 
    }
    
    //ANIMAR TEXTO
    private void animateText(View v){
    	// Grows the view from zero to full size around its centre over 800 ms, with an overshoot.
    	// setAnimation starts it on the view's next draw.
    	ScaleAnimation  fade_in =  new    ScaleAnimation(0f, 1f, 0f, 1f,    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    	fade_in.setDuration(800);
    	fade_in.setInterpolator(new OvershootInterpolator());
    	v.clearAnimation(); 
    	v.setAnimation(fade_in);
    }
    
    private void setTextShader(TextView tv,int color1,int color2){
    	
		// The vertical gradient runs from y=0 to y=100 pixels. With CLAMP, any text below 100 px
		// is drawn entirely in color2.
		Shader textShader=new LinearGradient(0, 0, 0, 100,
				new int[]{color1,color2},
				new float[]{0, 1}, Shader.TileMode.CLAMP);
		tv.getPaint().setShader(textShader);
    }
    
    public void hideSplash(View view)
    {
    	// The method is public and takes a View, the form a click handler needs; it moves from
    	// splash to screen1.
    	acbads.remove_splashicons();
    	acbads.ads_interstitial();
        
    	r_splash.setVisibility(View.GONE);
    	r_screen1.setVisibility(View.GONE);
    	r_screen2.setVisibility(View.GONE);
    	r_game.setVisibility(View.GONE);	       
	
		r_screen1.setVisibility(View.VISIBLE);
		app_state="screen1";		
    }
    
    public void screen1_click(View view)
    {
    	r_splash.setVisibility(View.GONE);
    	r_screen1.setVisibility(View.GONE);
    	r_screen2.setVisibility(View.GONE);
    	r_game.setVisibility(View.GONE);	       
	
		r_screen2.setVisibility(View.VISIBLE);
		app_state="screen2";    	
    }    

    public void screen2_click(View view)
    {
    	r_splash.setVisibility(View.GONE);
    	r_screen1.setVisibility(View.GONE);
    	r_screen2.setVisibility(View.GONE);
    	r_game.setVisibility(View.GONE);	       
	
		r_game.setVisibility(View.VISIBLE);
		// The only place canBack becomes true, which enables back navigation in every state.
		canBack=true;
		app_state="game";     	
    }  
    
    @Override 
    protected void onDestroy()
    {
    	// Cancels both timers so no tick touches views after destruction, releases the player
    	// created in onCreate, and then lets acbads clean up its own objects.
    	super.onDestroy();
    	if(timer_animateAnswer!=null) timer_animateAnswer.cancel();
    	if(timer_scan!=null) timer_scan.cancel();
    	if(mp!=null) mp.release();
    	
    	acbads.finish();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }

	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override 
    protected void onPause()
    {
    	super.onPause();
    	
        // Paired with activateApp in onResume, so app-event sessions follow the activity's visible
        // lifetime.
        AppEventsLogger.deactivateApp(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		 AppEventsLogger.activateApp(this);    	
    }
}

/*
 * Launch screen whose main button opens the system live wallpaper picker, preselecting
 * LiveWallpaper where the platform allows it; the screen closes when the picker returns. It also
 * holds the static interstitial, its request builder and the counter that LiveWallpaperSettings
 * uses to decide when to show or reload it. When Play services are available, onCreate creates the
 * interstitial and a smart banner that retries once after a failed load. A "Loading" progress
 * dialog covers the first 1000 ms.
 */
package prinelix.livewallpaper2free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Preview extends Activity {
    private ProgressDialog pd;
    AdRequest adRequest;
    private AdView adView;
    boolean usaAdView;
    /**
     * Static, so it outlives this Activity and is shared with LiveWallpaperSettings. It is reset
     * to null at each onCreate before possibly being recreated.
     */
    public static InterstitialAd mInterstitialAd;
    volatile boolean haTerminado = false;     	// se pone a true al final de onDestroy
    /**
     * Assigned only in creaInterstitial, so it is non-null whenever that method has built
     * mInterstitialAd.
     */
    public static AdRequest.Builder adRequestBuilder;
    /**
     * Incremented only by LiveWallpaperSettings.onCreate and never reset.
     */
    public static int contadorInterstitial=0; 
    
    private boolean servicioAdmobDisponible() {
		return GoogleApiAvailability.getInstance().
			    isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
    
	/**
	 * Uses the application context so the ad is not tied to the calling Activity. It replaces any
	 * earlier interstitial and builder and starts loading at once.
	 */
	public static void creaInterstitial(Context ctx) {
		 mInterstitialAd = new InterstitialAd(ctx.getApplicationContext());
		 mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		 adRequestBuilder = new AdRequest.Builder();
		 // Start loading the ad in the background.
		 mInterstitialAd.loadAd(adRequestBuilder.build());
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.inicio);		// Carga layout preview, primera pantalla de app
    				// -----------------------------------------------------------------
    		
    	final ImageButton botonset = this.findViewById(R.id.botonset);
    	Button botonsettings = this.findViewById(R.id.botonsettings);
		Button botonyour = this.findViewById(R.id.botonyour);
		Button botonprivacy = this.findViewById(R.id.botonprivacy);
		 // -------------------------------------------------------------------------------------
		botonprivacy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
            }
       	});
    	// The settings and publisher buttons are hidden, so their listeners below cannot fire from
    	// taps.
    	botonsettings.setVisibility(View.GONE);
	    botonyour.setVisibility(View.GONE);
	
		// -------------------------------------------------------------------------
		botonset.setOnClickListener(
	            new View.OnClickListener() {
	                public void onClick(View v) {
	                  Intent intent = new Intent();
	                  // On API 16 and later, the picker receives the component built from
	                  // LiveWallpaper's package and canonical class name; older systems get the
	                  // generic chooser.
	                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                      intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	                      String pkg = LiveWallpaper.class.getPackage().getName();
	                      String cls = LiveWallpaper.class.getCanonicalName();
	                      // -----------------------------------------------------------------
	                      intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, 
	                           new ComponentName(pkg, cls));
	                  } else {
	                      intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	                  }
		         // Whatever the outcome, the picker's result comes back to onActivityResult, which
		         // closes this screen. Without a picker installed the tap does nothing.
		         try { startActivityForResult(intent, 0);
		         } catch (ActivityNotFoundException e) { e.printStackTrace(); }
	                }
	            });

	    botonsettings.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
        	   try {
        		   Intent intent = new Intent(getApplicationContext(), LiveWallpaperSettings.class);
        		   startActivity(intent);
        	   } catch (ActivityNotFoundException e) { e.printStackTrace(); }
           }
      	});
		
	    botonyour.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
           	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Demo Publisher Two")));
           	} catch (ActivityNotFoundException e) { e.printStackTrace(); }
          }
     	});
		//  ------------------------------------------------------------------------

	      // Create an ad.
	    mInterstitialAd = null;
        usaAdView = false;
	    // Without services, mInterstitialAd stays null, so LiveWallpaperSettings will try to
	    // create it later, and the lifecycle methods skip the banner.
	    if (servicioAdmobDisponible()) {
        creaInterstitial(this);
        usaAdView = true;
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_ADMOB_PREVIEW_BANNER_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        
        LinearLayout layout = findViewById(R.id.para_banner_2);
        layout.addView(adView);
	    // Start loading the ad.
        adRequest = new AdRequest.Builder().build();
	    adView.setAdListener(new AdListener() {
	    	// Allows exactly one retry per listener: the first failure logs and reloads
	    	// immediately, and any later failure is ignored.
	    	boolean recargar=true;
	    	@Override
	    	public void onAdLoaded() { }
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		if (recargar) {
	    		          Log.w("falloPreview", "Fallo al cargar anuncio=" + errorCode);
	    		          recargar = false;
			    		  Preview.this.adRequest = new AdRequest.Builder().build();
			    		  adView.loadAd(adRequest);
	    		}
	        }
	    	@Override
	    	public void onAdOpened() { }
	    	@Override
	    	public void onAdClosed() { }
	    	@Override
	    	public void onAdLeftApplication() { }
	    });
	    adView.loadAd(adRequest);
	    }
		// -----------------------------------------------------------------------
	     pd = ProgressDialog.show(this, "", "Loading");
	   	 timeoutProgressDialog(1000);
    }
		
	 /**
	  * Runs the dismissal on the UI thread, and swallows any exception from dismiss, for example
	  * if the window is already gone.
	  */
	 private void quitaProgressDialog() {
		 Preview.this.runOnUiThread(new Runnable()
		 { public void run() { try { pd.dismiss(); } catch(Exception e) { } }	});
	 }
	 
	 /**
	  * The Handler binds to the calling thread's looper, the UI thread here, so the Runnable runs
	  * there after the given delay.
	  */
	 public void timeoutProgressDialog(long msMaximoSinProgressDialog) {
	        // quita el ProgressDialog una vez pasado el tiempo indicado
	        final Handler progressDialogCheckHandler = new Handler();
	        progressDialogCheckHandler.postDelayed(new Runnable() {
	                    public void run() {
	                           quitaProgressDialog();
	                    }
	            }, msMaximoSinProgressDialog);
	 }	    
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode,resultCode,data);
		// Closes this screen for any requestCode and resultCode, whether or not a wallpaper was
		// set.
		finish();
	}
		
    public void onPause() {
        if (usaAdView) adView.pause(); 
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (usaAdView) adView.resume(); 
    }
    
    @Override
    protected void onDestroy() {
    	// The banner is destroyed only if it was created, matching the usaAdView checks in onPause
    	// and onResume.
    	if (usaAdView) adView.destroy();
        super.onDestroy();
        haTerminado = true;
    }

}

/*
 * Settings screen for the live wallpaper. On creation it advances the shared interstitial counter
 * kept in Preview, then shows, reloads or creates Preview's static interstitial. It then inflates
 * the preferences into the store that LiveWallpaper reads and, when autoPublicidad is set, shows
 * the promotion, share and rate buttons. When Google Play services are available it adds a banner
 * whose listener retries failed loads on a background thread. onPause, onResume and onDestroy
 * forward to the banner only when usaAdView is true, and haTerminado tells pending retries not to
 * load.
 */
package prinelix.livewallpaper2free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LiveWallpaperSettings extends PreferenceActivity
				implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static boolean esDemo=true;
	public static boolean autoPublicidad = true;	// true si queremos publicidad propia
	
	AdRequest adRequest;
    private AdView adView;
    /**
     * True only once the banner has been built, so the lifecycle methods never touch a null adView
     * on devices without Play services.
     */
    boolean usaAdView;
    private AdRequest.Builder adRequestBuilder;
    private InterstitialAd mInterstitialAd;
    /**
     * Read by the retry Runnable, which a background thread posts to the UI thread.
     */
    volatile boolean haTerminado = false;     	// se pone a true al final de onDestroy

    /**
     * Every ad path is gated on this check, so no ad objects are built unless the availability
     * check reports SUCCESS.
     */
    private boolean servicioAdmobDisponible() {
		return GoogleApiAvailability.getInstance().
			    isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each opening of this screen bumps the counter. Starting from 0, the first opening gives
		// 1 (odd, so no reload) and the second gives 2 (even, so an unloaded interstitial is
		// requested again).
		++Preview.contadorInterstitial;
		// If Preview left no interstitial, creaInterstitial builds one and also sets
		// Preview.adRequestBuilder, which the reload branch relies on.
		if (Preview.mInterstitialAd != null) {
			if (Preview.mInterstitialAd.isLoaded())
			Preview.mInterstitialAd.show();
			else {
				// recarga una de cada dos veces
				if (Preview.contadorInterstitial % 2 == 0)
			    if (servicioAdmobDisponible())
				Preview.mInterstitialAd.loadAd(Preview.adRequestBuilder.build());
			}
		}
		else {
		    if (servicioAdmobDisponible()) Preview.creaInterstitial(this);
		}
		
	    // The store name must be set before the preferences are inflated, so the XML preferences
	    // read and write the file that LiveWallpaper reads.
	    getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.livewallpaper_settings);
		setContentView(R.layout.botones);
		// The listener's callback does nothing; it is removed again in onDestroy.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	
		ImageButton botondemo2 = this.findViewById(R.id.botondemo2);
		// Hidden first and shown only when autoPublicidad is true, so with false the button stays
		// hidden and gets no listener.
		botondemo2.setVisibility(View.GONE);
        if (autoPublicidad)
			{ botondemo2.setVisibility(View.VISIBLE);
	        botondemo2.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	// Any exception, such as having no store app to handle the link, is swallowed,
	            	// so the tap simply does nothing.
	            	try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Demo Publisher One")));
	            	} catch (Exception e) { }
	            }
	        });
        }
		// -----------------------------------------------------------------------------------------
        LinearLayout botoncompartir = this.findViewById(R.id.boton_compartir);
        // The share and rate rows follow the same rule as the promotion button: they are visible
        // and wired only under autoPublicidad.
        botoncompartir.setVisibility(View.GONE);
        LinearLayout botonpuntuar = this.findViewById(R.id.boton_puntuar);
        botonpuntuar.setVisibility(View.GONE);
        
        
        if (autoPublicidad)
        			{ botoncompartir.setVisibility(View.VISIBLE);
        			  botonpuntuar.setVisibility(View.VISIBLE);
            		  botoncompartir.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View v) {
			            	// A plain-text share intent with a subject and the store link, offered
			            	// through a chooser so the user picks the target app.
			            	try { Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					        	sharingIntent.setType("text/plain");
						        String shareBody = "\nLet me recommend you this app:\n\n"
						        		+"https://play.google.com/store/apps/details?id=prinelix.livewallpaper2free\n\n";
						        		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Christmas Live Wallpaper");
						        		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						        		startActivity(Intent.createChooser(sharingIntent, "Choose one"));
						              } catch (Exception e) { }
			            }
	            	});
            		  botonpuntuar.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View v) {
	            	        try {
	            	            // The store details page is built from the package of the
	            	            // LiveWallpaper class.
	            	            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LiveWallpaper.class.getPackage().getName())));
				    		  } catch (Exception e) { }
			            }
	            	});
            
        }
		// --------------------------------------------------------------------------------------------------------------

		
	      // Create an ad.
        usaAdView = false;
	    // Returning here skips the banner entirely and leaves usaAdView false.
	    if (!servicioAdmobDisponible()) return;		// Google play services no instalado, no mostrar AdView
        usaAdView = true;
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_ADMOB_SETTINGS_BANNER_UNIT_ID");
        adView.setAdSize(AdSize.LARGE_BANNER);
        
        LinearLayout layout = findViewById(R.id.para_banner);
        layout.addView(adView);
	    // Start loading the ad.
        adRequest = new AdRequest.Builder().build();
	    // After each failure, a new thread sleeps for the current pause and then posts a fresh
	    // request to the UI thread.
	    adView.setAdListener(new AdListener() {
	    	// The retry delay starts at 1000 ms and grows by 1000 ms after each failure: 1 s, then
	    	// 2 s, then 3 s. Retries stop once the screen is destroyed.
	    	int pausa = 1000;
	    	@Override
	    	public void onAdLoaded() { }
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		new Thread()
	    		{					// hilo para reintento de carga del anuncio
	    			public void run() 
	    			{ try {
	    		          Log.w("falloSettings", "Fallo al cargar anuncio=" + errorCode + "   pausa=" + pausa);
	    		          // pausa belongs to the single listener instance, so the delay keeps
	    		          // growing across every failure for the life of this screen.
	    		          sleep(pausa); pausa += 1000;
	    		          runOnUiThread(new Runnable() {
		    			         public void run() {
			    			   		  LiveWallpaperSettings.this.adRequest = new AdRequest.Builder().build();
			    			   		  // A retry that wakes after haTerminado has been set builds
			    			   		  // its request but does not load it.
			    			   		  if (!haTerminado) adView.loadAd(adRequest);
		    			              }	                  });
	    		          } catch(Exception e) { Log.e("tag", e.getMessage()); }
	    			  }	        				}.start();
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
	
    public void onPause() {
        // The banner is paused before the Activity pauses and resumed after it resumes.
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
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (usaAdView) adView.destroy();
        super.onDestroy();
   	    haTerminado = true;
    }
    
    
	/**
	 * Required by the listener interface; no preference change is acted on here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { }
	
}

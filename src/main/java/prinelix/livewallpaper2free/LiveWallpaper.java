/*
 * Renders an animated winter scene as an Android live wallpaper. The scene has a sky gradient that
 * shifts with the clock, flickering stars, a spinning sun and a moon on elliptical paths, a house
 * with smoke, falling snow, and figures that now and then cross or peek into view. The service
 * hands out one TestPatternEngine, which loads every bitmap into the Sprites array once and reads
 * its settings from shared preferences. It redraws through a Handler loop: drawFrame locks the
 * surface canvas, pintarWallpaper advances timers and particle pools and paints through
 * draw3DSpriteTr, and then the next frame is posted. Panning comes either from launcher offsets or
 * from touch drags, and a short tap near the centre toggles music.
 */
package prinelix.livewallpaper2free;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Date;

public class LiveWallpaper extends WallpaperService {

    /**
     * Name of the preferences file the engine reads and listens to, so writes made under this name
     * reach onSharedPreferenceChanged.
     */
    public static final String SHARED_PREFS_NAME = "livewallpapersettings";

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public Engine onCreateEngine() {
        // Each call builds a new engine, which decodes every bitmap again and registers its own
        // preference listener.
        return new TestPatternEngine();
    }

    /**
     * Holds all scene state; the drawing, touch, offset and preference callbacks below read and
     * write the same fields.
     */
    class TestPatternEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    	/**
    	 * Anchor modes for drawSprite: they choose which corner or edge of the bitmap lands on the
    	 * given point, and POS_UP_LEFT keeps the point as the top-left corner.
    	 */
    	public static final int POS_UP_LEFT = 0;
    	public static final int POS_UP_RIGHT = 1;
    	public static final int POS_DOWN_LEFT = 2;
    	public static final int POS_DOWN_RIGHT = 3;
    	public static final int POS_CENTER = 4;
    	public static final int POS_UP_CENTER = 5;
    	public static final int POS_DOWN_CENTER = 6;	
    	
    	/**
    	 * Slot indices into Sprites. Snow uses three consecutive slots from Grafico_nieve chosen
    	 * by snowShape, the snowmen use two slots from Grafico_snowman, and Santa uses four frames
    	 * from Grafico_santa.
    	 */
    	public static final int Grafico_casitas=0;
    	public static final int Grafico_sol=1;
    	public static final int Grafico_luna=2;
    	
    	public static final int Grafico_nieve=3;
    	
    	public static final int Grafico_gingerbread=8;
    	public static final int Grafico_snowman=6;

    	public static final int Grafico_humo=10;
    	public static final int Grafico_star=11;
    	
    	public static final int Grafico_santa=12; //12,13,14,15 la animacion del santa
    	
        /**
         * Size of each particle pool. The figure animations also use it as a pass length:
         * MAXIMO_PARTICULAS/2 gives 50 frames for a gingerbread or snowman pass, and *2 gives 200
         * frames for Santa.
         */
        public static final int MAXIMO_PARTICULAS=100;
        public static final int MAXIMO_ESTRELLAS=100;
        
        GradientDrawable mGradient;
        
        /**
         * Posting mDrawPattern re-enters drawFrame, which posts it again while mVisible is true;
         * this forms the render loop.
         */
        private final Handler mHandler = new Handler();
        private final Runnable mDrawPattern = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private boolean mVisible;
        
        private boolean mHorizontal = false;
        
        /**
         * Resource ids by slot. The constructor fills only slots 1 and 2, which match the nMusic+1
         * index used when a tap starts playback.
         */
        private int []Music=new int[5]; 
        private boolean musicplaying=false;
        private int nMusic=0;
        private MediaPlayer mPlayer; 

        /**
         * Wall-clock milliseconds and a frame counter. nowTiempo drives wind and sun spin;
         * contadorCiclos drives star flicker, the smoke spawn rate and Santa's frame choice.
         */
        long nowTiempo=0;
        long lastTiempo=0;
        long efectoTiempo=0;
        long contadorCiclos=0;
        int horaDelDia1000=0; // hora del dia en milesimas, 0 - 24000 aprox.
    	/**
    	 * Drawing area in pixels, set by initFrameParams before any real frame; AltoDevice is made
    	 * taller than the display height.
    	 */
    	int AnchoDevice=100;
    	int AltoDevice=100;
    	int MaxDevice=100;        
        /**
         * Set by every preference change and cleared on the next frame.
         */
        private Boolean primeraVezYActualiza=true; 
    	
    	private int []repiteEfecto= {3,1,4,1};
        
        private String cantidadNieve="low";
        private String cantidadViento="low";
        private String tipoNieve="0";
        
        /**
         * Each flag holds the inverse of its stored boolean, so a missing key turns the feature
         * on.
         */
        private Boolean haveMusic=false;
        private Boolean diaNocheReal=true;
        private Boolean santa=true;
        private Boolean gingerbread=true;
        private Boolean snowman=true;
        private Boolean smoke=true;
        private Boolean stars=true;
        
        private int snowShape=0;
        
        /**
         * Pixels moved since the last ACTION_DOWN; a release counts as a tap only while this stays
         * under 15.
         */
        private int distanciaMovida=0;
        
        private float lastX=0;
        private float lastY=0;
        
        /**
         * Density passed as inTargetDensity when decoding, so sprites decode at this density
         * rather than the device's own.
         */
        private int EngineTargetDensity=240;
        
        private static final int MaxSprites = 100;
        private Bitmap []Sprites= new Bitmap[MaxSprites];

    	/**
    	 * When true, panning follows launcher offsets from onOffsetsChanged; otherwise touch drags
    	 * move MiXOffset. MiXOffset is kept in 0..1, with 0.5 as the centre.
    	 */
    	public volatile boolean usaOldOffset=false;
        public volatile float MiXOffset=0.5f;
        /**
         * Horizontal pixel shift for the house and smoke, recomputed from MiXOffset every frame.
         */
        private int MiXdesp=0;
        
        private float fuerzaViento=0.5f;
        
        /**
         * Gust value recomputed each frame as the sum of three sine waves, so it stays within
         * -3..3.
         */
        private float vientoNieve=0;
        
       
        /**
         * One pooled particle, where creada marks the slot as in use. tiempo and sizeH are only
         * used by smoke.
         */
        private class Particula{
        	float x;
        	float y;
        	float vx;
        	float vy;
        	boolean creada=false;
        	int tiempo;
        	float sizeH;
        }
        
        private SharedPreferences mPreferences;
    	
        /**
         * Frame counters for each figure. A figure is drawn only while its counter is below its
         * pass length, so the start value 1000 keeps every figure hidden until a timer resets its
         * counter to 0.
         */
        private int contadorGingerbread1=1000;
        private int contadorGingerbread2=1000;
        private int contadorSnowman1=1000;
        private int contadorSnowman2=1000;
        private int contadorSanta1=1000;
        
        /**
         * Countdowns in frames until the next trigger; when a figure fires, its countdown is reset
         * to a random 200..599.
         */
        private int tiempoGingerbread=100;
        private int tiempoSnowman=300;
    	private int tiempoSanta=200;
        
        /**
         * Random vertical offsets of 0..199, picked when the flying snowman or Santa starts.
         */
        private int ySnow2=100;
        private int ySanta=100;
        
        private int StarsX[]=new int[MAXIMO_ESTRELLAS];
        private int StarsY[]=new int[MAXIMO_ESTRELLAS];
        private float StarsSize[]=new float[MAXIMO_ESTRELLAS];
        
        Particula particula[] =new Particula[MAXIMO_PARTICULAS]; 
        Particula particulaHumo[] =new Particula[MAXIMO_PARTICULAS];
        /**
         * Number of snow slots in use: 20, 50 or 100, depending on the preference.
         */
        private int numeroParticulasActual=100;
        
        /**
         * Shared by every draw3DSpriteTr call; the matrix is rebuilt for each sprite.
         */
        Camera mCamera = new Camera();
        Matrix mMatrix = new Matrix();
        
        
        /**
         * MiColor paints plain shapes, while FiltroSprite paints every bitmap, so its alpha and
         * colour filter apply to all later sprites until they are changed back.
         */
        private Paint MiColor = new Paint();
        private Paint FiltroSprite;
        /**
         * Holds a usable canvas only between lock and unlock in drawFrame; every sprite draw
         * method draws into it.
         */
        public Canvas engineCanvas;
    	
        TestPatternEngine(){
        	super();
            
            MiColor.setAntiAlias(true);        	
        	MiColor.setTextSize(10);
        	MiColor.setARGB(255,255,255,255); 
           
        	FiltroSprite =new Paint();
        	FiltroSprite.setAntiAlias(true);  
        	FiltroSprite.setARGB(255,255,255,255);
        	
        	loadSprite(Grafico_casitas,R.drawable.casitas2);
        	loadSprite(Grafico_sol,R.drawable.sol2);
        	loadSprite(Grafico_luna,R.drawable.luna3);
        	
        	loadSprite(Grafico_nieve,R.drawable.nieve2);

         	loadSprite(Grafico_nieve+1,R.drawable.nieve3);
        	loadSprite(Grafico_nieve+2,R.drawable.nieve4);        	
        	
        	loadSprite(Grafico_gingerbread,R.drawable.gingerbread1);
        	loadSprite(Grafico_snowman,R.drawable.snowman1);
        	loadSprite(Grafico_snowman+1,R.drawable.snowman2);
          	loadSprite(Grafico_humo,R.drawable.particulahumo3);
          	loadSprite(Grafico_star,R.drawable.star3);
          	loadSprite(Grafico_santa+0,R.drawable.anisanta1);
          	loadSprite(Grafico_santa+1,R.drawable.anisanta2);
          	loadSprite(Grafico_santa+2,R.drawable.anisanta3);
          	loadSprite(Grafico_santa+3,R.drawable.anisanta4);
          	
          	loadMusic(1, R.raw.jingle);   
          	loadMusic(2, R.raw.we);   
            
            // Both pools are allocated up front, so later frames reuse these objects instead of
            // creating particles.
            for (int i=0;i<MAXIMO_PARTICULAS;i++){
              	particula[i]=new Particula();
              	particulaHumo[i]=new Particula();
            }
            
	        // The listener is registered first, and the direct call with a null key then applies
	        // every setting at once instead of waiting for the first change.
	        mPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	        mPreferences.registerOnSharedPreferenceChangeListener(this);
	        onSharedPreferenceChanged(mPreferences, null);            
	        
        }
        
 		@Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
 	
         	// "low" gives 100/5 = 20 flakes, "average" gives 50, and any other value gives 100.
         	// Lowering the count leaves higher slots marked creada, and they stay frozen and
         	// undrawn until the count rises again.
         	cantidadNieve=prefs.getString("livewallpaper_nieve", "average");

         	if (cantidadNieve.compareToIgnoreCase("low")==0)
         	{
         		numeroParticulasActual=MAXIMO_PARTICULAS/5;
            }else    
         		
         	if (cantidadNieve.compareToIgnoreCase("average")==0)
         	{
         		numeroParticulasActual=MAXIMO_PARTICULAS/2;
         	}else    
         	{
         		numeroParticulasActual=MAXIMO_PARTICULAS;
         	}

         	// "1" maps to shape 0, "2" to shape 1, and anything else to shape 2; the shape is
         	// added to Grafico_nieve to pick the flake bitmap.
         	tipoNieve=prefs.getString("livewallpaper_nieve2", "1");
            if (tipoNieve.compareToIgnoreCase("1")==0)
         	{
        	 	snowShape=0;
        	}else if (tipoNieve.compareToIgnoreCase("2")==0)
        	{
        	 	snowShape=1;
        	}else
         	{
         		snowShape=2;
         	}

         	
         	// Same pattern for wind: low gives 0.12, average 0.4, and anything else 1.
         	cantidadViento=prefs.getString("livewallpaper_viento", "average");

         	if (cantidadViento.compareToIgnoreCase("low")==0)
         	{
         		fuerzaViento=0.12f;
            }else    
         		
         	if (cantidadViento.compareToIgnoreCase("average")==0)
         	{
         		fuerzaViento=0.4f;
         	}else    
         	{
         		fuerzaViento=1f;
         	}
         
         	haveMusic=!prefs.getBoolean("livewallpaper_music", false);  
         	
         	diaNocheReal=!prefs.getBoolean("livewallpaper_real", false);  
         	santa=!prefs.getBoolean("livewallpaper_santa", false);  
         	gingerbread=!prefs.getBoolean("livewallpaper_gingerbread", false);  
         	snowman=!prefs.getBoolean("livewallpaper_snowman", false);  
         	smoke=!prefs.getBoolean("livewallpaper_smoke", false);  
         	stars=!prefs.getBoolean("livewallpaper_stars", false);  
         	
            // Marks the scene for refresh, and stops any playing music so a new music setting
            // takes effect at once.
            primeraVezYActualiza=true;
            
        	if (this.musicplaying)
        	{
        		stopMusic();
        	}
            
        }
        
        
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder ) {
            super.onCreate(surfaceHolder);

            // Without this, onTouchEvent receives no events, and both drag panning and tap-to-play
            // stop working.
            setTouchEventsEnabled(true);
        }
    
        @Override
        public void onTouchEvent(MotionEvent event) {
        	
            float x = event.getX();
            float y = event.getY();
            
            // The tap zone is the middle 60% of each axis; for example, a width of 1080 accepts x
            // between 216 and 864.
            float minX =  AnchoDevice * 0.2f;
            float maxX =  AnchoDevice * 0.8f;
            float minY =  AltoDevice * 0.2f;
            float maxY =  AltoDevice * 0.8f;
            
            if (MotionEvent.ACTION_DOWN==event.getAction()) {
               // Each new gesture starts the movement tally from zero.
               distanciaMovida=0;
               lastX=x;
               lastY=y;
               
            }else
            if (MotionEvent.ACTION_MOVE==event.getAction()) {
            	if (!usaOldOffset)
            	{   
            		// Dragging right lowers the offset. A swipe the full width of the screen
            		// changes MiXOffset by 0.2, so five such swipes pan from one edge to the
            		// other.
            		this.MiXOffset=this.MiXOffset-((x-lastX)/this.AnchoDevice)*0.2f;
                	if (MiXOffset<0f)MiXOffset=0f;
                	if (MiXOffset>1f)MiXOffset=1f;
            	}	
                // Adds the Manhattan distance of each move step to the tally.
                distanciaMovida=distanciaMovida+(int)(Math.abs(x-lastX)+Math.abs(y-lastY));

                lastX=x;
                lastY=y;

             }else if (MotionEvent.ACTION_UP==event.getAction()) {
            	 // A release is a tap when the finger moved under 15 pixels in total and music is
            	 // on. A tap stops playback if a track is playing; otherwise nMusic flips between
            	 // 0 and 1 and slot 1 or 2 plays, so the two tracks alternate.
            	 if ((distanciaMovida<15)&& (haveMusic)) {
            		// Compruebo si se pulsa en la zona central
            		 if ((x>minX)&&(x<maxX)&&(y>minY)&&(y<maxY))
            		 {	 
            			 if (this.musicplaying)
                    	 {
                    		 stopMusic();
                    	 }else{	 
                			 nMusic=(nMusic+1)%2;
            				 playMusic(nMusic+1,false,255);
                    	 }
            		 }
               }
            }
            
        	super.onTouchEvent(event);
        }
        

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels the pending frame so the loop does not run after the engine is gone.
            mHandler.removeCallbacks(mDrawPattern);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
           
         	// Any change of visibility, hiding or showing, stops the music.
         	if (musicplaying)
         	{
         		stopMusic();
         	}
            
            
            if (visible) {
                // Drawing at once restarts the loop, because drawFrame posts the next frame when
                // mVisible is true; hiding only removes the pending callback.
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawPattern);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Dimensions must be refreshed before drawing, because every position scales from
            // AnchoDevice and AltoDevice; this also scatters the stars again.
            initFrameParams();
        	
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mDrawPattern);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
        	// Launcher offsets are used only when usaOldOffset is set, but every offset change
        	// still triggers a redraw.
        	if (usaOldOffset)
        	{
        		this.MiXOffset=xOffset;
        	}
        	
            drawFrame();
        }

        /*
         * Draw a frame of the animation and schedule the next one
         * while the wallpaper is visible
         */
        void drawFrame() {
        
        	// On API 26 and later a hardware canvas is locked and the next frame comes 25 ms
        	// later; older versions use the software canvas and 20 ms.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		
        		SurfaceHolder mholder = this.getSurfaceHolder();
        		this.engineCanvas = null;
                try {
                	this.engineCanvas = mholder.lockHardwareCanvas();
                    
                    // The lock can return null while the surface is not ready; nothing is painted
                    // then, but the loop still reschedules.
                    if (this.engineCanvas != null)
                    {
                        pintarWallpaper(engineCanvas);
                    }
                } finally {
                    if (this.engineCanvas != null) {
                    	try {
                    		// Unlock errors are printed rather than thrown, so the next frame is
                    		// still scheduled.
                    		mholder.unlockCanvasAndPost(this.engineCanvas);
                    	}catch(Exception ex)
                    	{
                    		ex.printStackTrace();
                    	}
                    }
                }
                // Removing first keeps at most one pending frame, since drawFrame is also called
                // directly from the offset, visibility and surface callbacks.
                mHandler.removeCallbacks(mDrawPattern);
                if (mVisible) {
                	
                	mHandler.postDelayed(mDrawPattern, 25); //Tiempo del ciclo
                }
            	
        	}else {	
          		SurfaceHolder mholder = this.getSurfaceHolder();
        		this.engineCanvas = null;
                try {
                    this.engineCanvas = mholder.lockCanvas();
                    if (this.engineCanvas != null)
                    {
                        pintarWallpaper(engineCanvas);
                    }
                } finally {
                    if (this.engineCanvas != null) {
                    	try {
                    		mholder.unlockCanvasAndPost(this.engineCanvas);
                    	}catch(Exception ex)
                    	{
                    		ex.printStackTrace();
                    	}
                    }
                }
                mHandler.removeCallbacks(mDrawPattern);
                if (mVisible) {
                	 
                	mHandler.postDelayed(mDrawPattern, 20); //Tiempo del ciclo
                }
           	}
	}
        
        
        void pintarWallpaper(Canvas micanvas){

            lastTiempo=nowTiempo;
        	nowTiempo=System.currentTimeMillis();
        	contadorCiclos++;
        	
            if (this.diaNocheReal) {
            	Date miHora= new Date();
            	// Real clock: hours*1000 plus minutes*17 plus seconds/3. For example, 18:30:45
            	// gives 18000+510+15 = 18525.
            	horaDelDia1000=miHora.getHours()*1000;
            	horaDelDia1000=horaDelDia1000+miHora.getMinutes()*17;
            	horaDelDia1000=horaDelDia1000+miHora.getSeconds()/3;
            }
            else {
        		// Simulated day: nowTiempo/10 wraps at 24000, so a full day passes every 240
        		// seconds.
        		horaDelDia1000=(int) ((nowTiempo/10)%24000);
            }
            
        	
        	micanvas.save();
        	
        	if (nowTiempo>efectoTiempo+6000 || primeraVezYActualiza)
        	{
        		
        		primeraVezYActualiza=false;
        	}
        	
        	// Maps MiXOffset 0..1 to a shift of +0.3..-0.3 of the width. For example, width 1080
        	// and offset 1 give -(0.5*1080*0.6) = -324 pixels; landscape turns the shift off.
        	this.MiXdesp=-(int)((this.MiXOffset-0.5f)*this.AnchoDevice*3.0f/5.0f);
        	
        	if (this.AnchoDevice>this.AltoDevice) this.MiXdesp=0; //Cuando le doy la vuelta que no se mueva
        	
            vientoNieve=0;
            vientoNieve+=(float)Math.sin(this.nowTiempo*(double)0.0011f);
            vientoNieve+=(float)Math.sin(this.nowTiempo*(double)0.0007f);   
            vientoNieve+=(float)Math.sin(this.nowTiempo*(double)0.0005f);            

        	// Painting goes back to front: pintarFondo1 draws the sky, stars, sun, moon, Santa,
        	// ground, house and smoke, then the snow follows, and the snowmen and gingerbread go
        	// on top.
        	pintarFondo1(micanvas);
        	
        	// Santa's countdown runs every frame but fires only at night, when the clock value is
        	// below 6000 or above 18000. During the day it keeps going negative, so Santa starts
        	// on the first night frame.
        	tiempoSanta--;
        	if (tiempoSanta<0 && santa)
        	{
        		if (horaDelDia1000<6000 || horaDelDia1000>18000)
        		{
        			tiempoSanta=(int)(Math.random()*400)+200;
        			this.ySanta=(int)(Math.random()*200);
        			contadorSanta1=0;
        		}
        	}
        	
        	// At most one flake spawns per frame, so the pool fills gradually after start-up or
        	// after the count is raised.
        	creaUnaParticula();
        	mueveParticulas();
        	pintaParticulas(micanvas);
        	
        	tiempoGingerbread--;
        	// When the timer fires, one of the two gingerbread passes is picked with equal odds; a
        	// pass already running restarts from frame 0.
        	if (tiempoGingerbread<0 && gingerbread) {
        		tiempoGingerbread=(int)(Math.random()*400)+200;
        		if (Math.random()<0.5)
        		{
        			contadorGingerbread1=0;	
        		}else {
        			contadorGingerbread2=0;
        		}
        	}
        	
        	tiempoSnowman--;
        	if (tiempoSnowman<0 && snowman) {
        		tiempoSnowman=(int)(Math.random()*400)+200;
        		this.ySnow2=(int)(Math.random()*200);
        		if (Math.random()<0.5)
        		{
        			contadorSnowman1=0;	
        		}else {
        			contadorSnowman2=0;
        		}
        	}
        	
        	pintaSnowman1(micanvas);
        	pintaSnowman2(micanvas);
        	pintaGingerbread1(micanvas);
        	pintaGingerbread2(micanvas);
        	
            micanvas.restore();
            
        }          

  
        
        /**
         * Santa flies left to right for 200 frames. x = frame*4-150 in 480-wide layout units,
         * running from -146 to 650, and y = 100+ySanta; both are scaled by AnchoK.
         */
        void pintaSanta1(Canvas micanvas){

        	double AnchoK=1;
        	
	        if (this.contadorSanta1<MAXIMO_PARTICULAS*2)
	        {
	        	this.contadorSanta1++;
	      	
	            // AnchoK scales layouts designed for a 480-pixel-wide screen: a width of 1080
	            // gives 2.25, and landscape cuts the factor to 60%.
	            AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	            if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
	        	}
	            
            	double kx=this.contadorSanta1*4-150;
            	double kxn=kx*AnchoK;
	        	double ky=100+this.ySanta;
	        	double kyn=ky*AnchoK;
	        	
	        	// fotograma de la animacion (4 fotogramas, cambia cada 3 ciclos)
	     		int fotograma = (int)((this.contadorCiclos/3)%4);
	     		
	     		// The tilt swings between 11 and 19 degrees as the sine of frame*0.15 varies; the
	     		// four bitmap frames change every third drawn frame.
	     		float kRotate=(float)(4D*Math.sin((((double)this.contadorSanta1*0.15f)))+15D);
	     		
            	draw3DSpriteTr((Grafico_santa+fotograma),(int)kxn, (int)kyn, 0f, 0f, kRotate, (float)AnchoK, (float)AnchoK, 0.5f,0.5f);  		
	        	
	        }
  
        }
        
        
        /**
         * Gingerbread peeks in from the left edge and back along the bottom, leaning back as it
         * comes out.
         */
        void pintaGingerbread1(Canvas micanvas){

        	double AnchoK=1;
        	
	        if (this.contadorGingerbread1<MAXIMO_PARTICULAS/2)
	        {
	        	this.contadorGingerbread1++;
	      	
	            AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	            if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
	        	}
	            
	            // sube hasta la mitad del recorrido y luego vuelve
            	int contadorPaso=this.contadorGingerbread1;
            	// The counter runs 1..50. From 25 on it is mirrored to 50-value, so the step
            	// climbs 1..25 and then falls 24..0, and x = step*8-150 goes from -142 to 50 and
            	// back.
            	if (contadorPaso>=MAXIMO_PARTICULAS/4) contadorPaso=-1*contadorPaso+MAXIMO_PARTICULAS/2;
            	double kx=contadorPaso*8-150;
            	double kxn=kx*AnchoK;
	        	// The bottom centre sits 60 scaled units under AltoDevice, which is already 10/9
	        	// of the display height, so only the upper part of the bitmap reaches the screen.
	        	int kyn=this.AltoDevice+(int)(60*AnchoK);
	     		
	     	    // The lean grows to -20 degrees at the peak step of 25.
	     	    float kRotate=-0.8f*contadorPaso;
            	
            	draw3DSpriteTr(Grafico_gingerbread,(int)kxn, kyn, 0f, 0f, kRotate, (float)AnchoK, (float)AnchoK, 0.5f,1f);  		
	        	
	        }
        }
        
        
        /**
         * Second gingerbread rises from below near the right side while drifting left by 4 units
         * per frame.
         */
        void pintaGingerbread2(Canvas micanvas){
        	
        	double AnchoK=1;
        	
	        if (this.contadorGingerbread2<MAXIMO_PARTICULAS/2)
	        {
	        	this.contadorGingerbread2++;
	      	
	            AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	            if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
	        	}
	            
            	int contadorPaso=this.contadorGingerbread2;
            	if (contadorPaso>=MAXIMO_PARTICULAS/4) contadorPaso=-1*contadorPaso+MAXIMO_PARTICULAS/2;
            	double kx=480-30-this.contadorGingerbread2*4;
            	double kxn=kx*AnchoK;
	        	// ky = 350-step*10 drops from 340 to 100 at step 25 and climbs back to 350. The
	        	// rotation (frame-25)*0.5 turns from -12 to +12.5 degrees over the pass.
	        	double ky=350-contadorPaso*10;
	        	int kyn=this.AltoDevice+(int)(ky*AnchoK);
	     		
	     		draw3DSpriteTr(Grafico_gingerbread,(int)kxn, kyn, 0f, 0f, (contadorGingerbread2-25)*0.5f, (float)AnchoK, (float)AnchoK, 0.5f,1f);  	
	        	
	        }
        }
        
        
        
        /**
         * The snowman slides right to left along the bottom: x = 680-18*frame goes from 662 down
         * to -220 before scaling, with its bottom centre 10 scaled units under AltoDevice.
         */
        void pintaSnowman1(Canvas micanvas){

        	double AnchoK=1;
        	
	        if (this.contadorSnowman1<MAXIMO_PARTICULAS/2)
	        {
	        	this.contadorSnowman1++;
	      	
	            AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	            if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
	        	}
	            
            	double kx=(-this.contadorSnowman1)*18+680;
            	double kxn=kx*AnchoK;
            	double ky=10;
	        	
	        	int kyn=this.AltoDevice+(int)(ky*AnchoK);
	        	
	        	draw3DSpriteTr(Grafico_snowman+1, (int)kxn, kyn, 0f, 0f, 0f, (float)AnchoK, (float)AnchoK, 0.5f,1f);  	
	        	
	        }
        }

        /**
         * The flying snowman crosses left to right with x = frame*25-200, running from -175 to
         * 1050. Its y is ySnow2+100+500*sin(frame*0.015), so by frame 50 the sine reaches about
         * 0.68 and it has sunk about 340 units.
         */
        void pintaSnowman2(Canvas micanvas){

        	double AnchoK=1;
        	
	        if (this.contadorSnowman2<MAXIMO_PARTICULAS/2)
	        {
	        	this.contadorSnowman2++;
	      	
	            AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	            if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
	        	}
	            
            	double kx=this.contadorSnowman2*25-200;
            	double kxn=kx*AnchoK;
	        	double ky=ySnow2+100+(int)(Math.sin(this.contadorSnowman2*0.015f)*500);
	        	double kyn=ky*AnchoK;
	        	
	        	draw3DSpriteTr(Grafico_snowman, (int)kxn, (int)kyn, 0f, 0f, 0f, (float)AnchoK, (float)AnchoK, 0.5f,1f);  	
	        	
	        }
        }

        
        
        //fondo, estrellas, sol, luna, casas y humo
        void pintarFondo1(Canvas micanvas){
	    
        	// Distance of the clock value from midnight, peaking at 12000 at noon, then quartered
        	// to give 0..3000.
        	int desplazamientoDegradado=0;
	    	
	    	int horaLimite=12000;
        	if (horaDelDia1000<horaLimite)
        	{	
        		desplazamientoDegradado=horaDelDia1000;
        	}else{
        		desplazamientoDegradado=24000-horaDelDia1000;
        	}
        	desplazamientoDegradado=desplazamientoDegradado/4;
        	
        	// el degradado se desplaza segun la hora del dia
        	Rect myRect=new Rect(0,-1*desplazamientoDegradado,AnchoDevice,AltoDevice+3000-desplazamientoDegradado);
        	
            // The rectangle is AltoDevice+3000 tall and lifted by desplazamientoDegradado. At
            // midnight the screen shows its top end, which holds the last colours because
            // BOTTOM_TOP puts the first colour at the bottom; at noon it shows the bottom end. A
            // new drawable is built every frame.
            GradientDrawable gradiente = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {
                    0xff88ffff,
                    0xff77eeee,
                    0xff66cccc,
                    0xff55aaaa,
                    0xffee8800,//amanecer
                    0xff990022,
                    0xff001133,
                    0xff002255,
                    
                    0xff001133,
                    0xff002255,
                    0xff001133,
                    } ); //anochecer
            
            gradiente.setBounds(myRect);
            gradiente.draw(micanvas);
            
        	if (this.stars){
		            	
            	// Star flicker cycles through 195, 225 and 255, by frame count modulo 3.
            	int brilloEstrellas=195+(int)(this.contadorCiclos%3)*30;
            	int porcentajeNoche;
            	
            	// The night share fades from 100 at 4500 to 0 at 7000, stays 0 until 17000, and
            	// rises back to 100 at 19500. For example, 5750 gives 100-1250/25 = 50, so a
            	// brightness of 225 becomes 112.
            	if (horaDelDia1000<7000 && horaDelDia1000>4500)
            	{
            		porcentajeNoche=100-(horaDelDia1000-4500)/25;
            	}else if (horaDelDia1000>17000 && horaDelDia1000<19500)
            	{
            		porcentajeNoche=100-(19500-horaDelDia1000)/25;
            	}else if (horaDelDia1000>=7000 && horaDelDia1000<=17000){
            		porcentajeNoche=0;
            	}else{	
            		//noche
            		porcentajeNoche=100;
            	}
            	int alphaEstrellas=brilloEstrellas*porcentajeNoche/100;
            	if (alphaEstrellas>255) alphaEstrellas=255;
            	if (alphaEstrellas<0) alphaEstrellas=0;
            	// Stars dimmer than 21 are skipped. The shared sprite alpha is set back to 255
            	// afterwards because it affects every later bitmap.
            	if (alphaEstrellas>20)
            	{
                	this.setAlpha(alphaEstrellas);
		            for (int a=0;a<MAXIMO_ESTRELLAS;a++)
		            {
		            	draw3DSpriteTr(Grafico_star,StarsX[a], StarsY[a], 0f, 0f, 0f, StarsSize[a], StarsSize[a], 0.5f,0.5f);  	
		            }
		            this.setAlpha(255);
            	}        	
	           
        	}
	         
            	//sol y luna
	    		double horaLuna  = horaDelDia1000;
	    		double horaSol = horaDelDia1000; 
	    		
	    		double AnchoK=(double)(this.AnchoDevice)/480; 
	        	
	        	if (this.AnchoDevice>this.AltoDevice)
	        	{
	        		 AnchoK=AnchoK*0.6f;
        	
	        	}	
	            
        		// Each clock value becomes an angle at one turn per 24000 units, with a fixed
        		// phase added for each body.
        		horaLuna=horaLuna*2*Math.PI/24000D;
        		horaLuna=horaLuna-1.350884841043611d;
        		
        		horaSol=horaSol*2*Math.PI/24000d;
        		horaSol=horaSol+1.790707812546182d;
        		

            	// Both bodies move on an ellipse centred on (AnchoDevice/2, AltoDevice), 250
            	// scaled units across and 600 high; a negative sine puts them above that bottom
            	// point.
            	int	kxn=AnchoDevice/2+(int)(Math.cos(horaSol)*AnchoK*250);
            	int	kyn=this.AltoDevice+(int)(Math.sin(horaSol)*AnchoK*600);
            	
            	int	kxn2=AnchoDevice/2+(int)(Math.cos(horaLuna)*AnchoK*250);
            	int	kyn2=this.AltoDevice+(int)(Math.sin(horaLuna)*AnchoK*600);
            	
	            //Azimuth: una vuelta completa cada 20 segundos
            	int periodoAzimuth=20*1000;
            	// The spin angle is nowTiempo modulo 20000 ms mapped onto 0..360 degrees; for
            	// example, 5000 ms into the cycle gives 90 degrees.
            	float anguloGiro=(float)((double)(this.nowTiempo%periodoAzimuth)/periodoAzimuth*360);
            	
            	//SPRITE SOL, dos soles girando en sentidos contrarios
            	this.setAlpha(255);
            	// Two copies of the sun spin in opposite directions, the second at alpha 125.
            	draw3DSpriteTr(Grafico_sol,kxn, kyn, 0f, 0f, anguloGiro, (float)AnchoK, (float)AnchoK, 0.5f,0.5f);  	
            	this.setAlpha(125);
            	draw3DSpriteTr(Grafico_sol,kxn, kyn, 0f, 0f, 0f-anguloGiro, (float)AnchoK, (float)AnchoK, 0.5f,0.5f);  	
            	
            	this.setAlpha(255);

        	    //SPRITE LUNA
               draw3DSpriteTr(Grafico_luna,kxn2, kyn2, 0f, 0f, 0f, (float)AnchoK, (float)AnchoK, 0.5f,0.5f);  	
	            
	        	// Santa is painted before the ground, house and snow, so they cover him where they
	        	// overlap.
	        	pintaSanta1(micanvas);
	        	
            
            	//montana - tierra
            	this.setColor(0xffd2dfee);
            	// The ground band starts 4 pixels above AltoDevice, runs 500 pixels lower, and
            	// reaches 10 pixels past each side. The house that follows is anchored by its
            	// bottom centre at the screen centre plus the pan shift.
            	micanvas.drawRect(-10,this.AltoDevice-4,AnchoDevice+10,this.AltoDevice+500,MiColor);
        		//dibuja Casa
            	draw3DSpriteTr(Grafico_casitas, this.AnchoDevice/2+this.MiXdesp, this.AltoDevice, 0f, 0f, 0f, (float)AnchoK, (float)AnchoK, 0.5f,1f);
            	
            	// Smoke spawns every third frame, one puff from each emitter; with a 21-frame
            	// life, about 14 puffs are alive at once.
            	if (contadorCiclos%3==0 && smoke) {
            		 creaUnaParticulaHumo();
            	     creaUnaParticulaHumo2();
            	}	
            	mueveParticulasHumo();
            	pintaParticulasHumo(micanvas);
        
        }
        
        /**
         * Takes the first free slot in the active range and places it at a random x just above the
         * top, with a drift of -1..1 and a fall speed of 4..10 per frame.
         */
        void creaUnaParticula(){

        	for (int i=0;i<numeroParticulasActual;i++)
        	{
        		if (!particula[i].creada) 
        		{
        			particula[i].x=(float)(Math.random())*this.AnchoDevice;
        			particula[i].y=-10;
        			particula[i].vx=(float)(Math.random())*2.0f-1.0f;
        			particula[i].vy=(float)(Math.random())*6.0f+4.0f;
        			particula[i].creada=true;
        			break;
        		}
        	}
        }
        
        void mueveParticulas(){
        	for (int i=0;i<numeroParticulasActual;i++)
        	{
        		if (particula[i].creada)
        		{
        			particula[i].x=particula[i].x+particula[i].vx*fuerzaViento;
        			particula[i].y=particula[i].y+particula[i].vy;
        			// Wind pushes faster flakes further by gust*vy*fuerzaViento; for example, gust
        			// 2, vy 8 and wind 0.4 add 6.4 pixels.
        			particula[i].x=particula[i].x+(this.vientoNieve*particula[i].vy*fuerzaViento);
        			// A flake more than 5 pixels past a side wraps to the other side, shifted by
        			// width+20 so it reappears just outside the screen.
        			if (particula[i].x<-5)
        			{
        				particula[i].x=particula[i].x+(this.AnchoDevice+20);
        			}else if (particula[i].x>this.AnchoDevice+5)
        			{
        				particula[i].x=particula[i].x-(this.AnchoDevice+20);
        			}	
        			// Falling past AltoDevice+10 frees the slot for creaUnaParticula.
        			if (particula[i].y>(this.AltoDevice+10)) particula[i].creada=false;
        		}
        	}
        }
        
        void pintaParticulas(Canvas micanvas){
        	
        	for (int i=0;i<numeroParticulasActual;i++)
        	{
        		if (particula[i].creada)
        			{
        				// Faster flakes are drawn larger, since vy of 4..10 gives a scale of
        				// 0.2..0.5. Each slot has a fixed spin of i*17 degrees, which varies the
        				// flakes without extra state.
        				float tama=particula[i].vy*0.05f;
        				draw3DSpriteTr(Grafico_nieve+this.snowShape, (int)particula[i].x, (int)particula[i].y, 0f, 0f, i*17, tama, tama, 0.5f,0.5f);  	
        			}
        	}
        }

        
        
        /**
         * Puffs are stored relative to the screen centre and drawn with AnchoDevice/2+MiXdesp
         * added, so they follow the panned house. This emitter's puffs rise 2.5..6.5 scaled pixels
         * per frame and drift sideways by up to 4.
         */
        void creaUnaParticulaHumo(){
        	float kSizeScreen=this.AnchoDevice/480f;
        	if (this.AnchoDevice>this.AltoDevice)
        	{
        		kSizeScreen=kSizeScreen*0.6f;
        	}
        	
        	for (int i=0;i<MAXIMO_PARTICULAS;i++)
        	{
        		if (!particulaHumo[i].creada) 
        		{
        			particulaHumo[i].tiempo=0;
        			particulaHumo[i].sizeH=1;
        			
        			particulaHumo[i].x=(-260f)*kSizeScreen;
        			particulaHumo[i].y=(-310f)*kSizeScreen+AltoDevice;
        			
        			particulaHumo[i].vx=(float)(Math.random()*8.0-4.0)*kSizeScreen;
        			particulaHumo[i].vy=kSizeScreen*-(float)(Math.random()*4.0+2.5);
        			particulaHumo[i].creada=true;
	
        			break;
        		}
        	}
        }

        
        /**
         * The second emitter sits right of centre and higher, with smaller (sizeH 0.6) and slower
         * puffs; it takes the next free slot after the first emitter's puff.
         */
        void creaUnaParticulaHumo2(){
        	float kSizeScreen=this.AnchoDevice/480f;
        	if (this.AnchoDevice>this.AltoDevice)
        	{
        		kSizeScreen=kSizeScreen*0.6f;
        	}
            //Segundo humo
        	for (int i=0;i<MAXIMO_PARTICULAS;i++)
        	{
        		if (!particulaHumo[i].creada) 
        		{
        			particulaHumo[i].tiempo=0;
        			particulaHumo[i].sizeH=0.6f;
        		
        			particulaHumo[i].x=(270f)*kSizeScreen;
        			particulaHumo[i].y=(-366f)*kSizeScreen+AltoDevice;
        			
        			particulaHumo[i].vx=(float)(Math.random()*6.0-3.0)*kSizeScreen;
        			particulaHumo[i].vy=kSizeScreen*-(float)(Math.random()*3.0+2.0);
        			particulaHumo[i].creada=true;
	
        			break;
        		}
        	}
        	
        }
        
        void mueveParticulasHumo(){
        	
        	for (int i=0;i<MAXIMO_PARTICULAS;i++)
        	{
        		if (particulaHumo[i].creada)
        		{
        			particulaHumo[i].x=particulaHumo[i].x+particulaHumo[i].vx*fuerzaViento;
        			particulaHumo[i].y=particulaHumo[i].y+particulaHumo[i].vy;
        			
        			// The gust adds gust*2*fuerzaViento to each puff, whatever its speed.
        			particulaHumo[i].x=particulaHumo[i].x+(this.vientoNieve*2*fuerzaViento);
        			particulaHumo[i].tiempo++;
        			
        			// A puff is freed after 21 updates.
        			if (particulaHumo[i].tiempo>20) particulaHumo[i].creada=false;
        		}
        	}
        }
        
        void pintaParticulasHumo(Canvas micanvas){
        	
        	for (int i=0;i<MAXIMO_PARTICULAS;i++)
        	{
        		if (particulaHumo[i].creada)
        			{
        				// Puffs grow and fade with age: at tiempo 1 the scale is 0.9*sizeH with
        				// alpha 192, and at tiempo 20 it is 2.8*sizeH with alpha 40.
        				float tama=(0.1f*particulaHumo[i].tiempo+0.8f)*particulaHumo[i].sizeH;
        				
        				this.setAlpha(200-particulaHumo[i].tiempo*8);
        				
                		draw3DSpriteTr(Grafico_humo, (int)particulaHumo[i].x+AnchoDevice/2+MiXdesp, (int)particulaHumo[i].y, 0f, 0f, 0f, tama, tama, 0.5f,0.5f);
        			}
        	}
        	this.setAlpha(255);
        }

        void initFrameParams(){
        	// Every size in the scene derives from these metrics, so this must run before the
        	// first real frame and again whenever the surface changes.
        	DisplayMetrics metricas = new DisplayMetrics();
        	WindowManager windowManager = (WindowManager) getSystemService(LiveWallpaper.WINDOW_SERVICE);
        	Display defaultDisplay = windowManager.getDefaultDisplay();
        	defaultDisplay.getMetrics(metricas);
        	AnchoDevice=metricas.widthPixels;
        	// se pinta con un alto mayor que el de la pantalla (x100/90)
        	AltoDevice=(metricas.heightPixels*100)/90;
        	// AltoDevice is set to height*100/90, so for example a height of 1920 gives 2133.
        	if (AnchoDevice>=AltoDevice) MaxDevice=AnchoDevice;
        	else MaxDevice=AltoDevice;
        	// The quarter turns, ROTATION_90 and ROTATION_270, count as landscape.
        	int rotation = defaultDisplay.getOrientation();
            if ((rotation!=Surface.ROTATION_0) && (rotation!=Surface.ROTATION_180))
            {
           	 	this.mHorizontal=true;
           	 	
            }else 
            {   
             	this.mHorizontal=false;
            		
            }

            for (int i=0;i<MAXIMO_ESTRELLAS;i++)
            {
        		// Stars are scattered over the upper 80% of AltoDevice. Their scale,
        		// (random+0.3)*0.4*width/480, ranges from 0.12 to 0.52 on a 480-wide screen.
        		StarsX[i]=(int)(Math.random()*AnchoDevice);
        		StarsY[i]=(int)(Math.random()*(0.8f)*AltoDevice);
        		StarsSize[i]=(float)((Math.random()+0.3f)*0.4f*AnchoDevice/480);
            }

        	
        }


        /**
         * Sprite
         **/
        
        public boolean createSprite(int n_sprite,int AnchoE, int AltoE ){
        	// The old bitmap in the slot is recycled first, then replaced by a blank ARGB_8888
        	// bitmap; any exception while creating returns false.
        	try { 
            	removeSprite(n_sprite);
            	Sprites[n_sprite]= Bitmap.createBitmap(AnchoE, AltoE, Bitmap.Config.ARGB_8888);
        	}catch(Exception e){
        		return false;
        	}
        	return true;
        	
        }
        
        public boolean createSprites(int n_sprite_init,int n_sprites,int AnchoE, int AltoE){
         	// Stops at the first failure; slots created before it stay filled.
         	for (int i=0;i<n_sprites;i++)
        	{
        		if (!createSprite(n_sprite_init+i, AnchoE,AltoE)) return false;
        	}
         	return true;
         	
        }

        
       public boolean removeSprite(int n_sprite){
        	try { 
          		// An empty slot throws on access and false is returned; the loaders ignore that
          		// result, so a first load into an empty slot still succeeds.
          		if (!Sprites[n_sprite].isRecycled()) Sprites[n_sprite].recycle();
        	}catch(Exception e){
        		return false;
        	}
        	return true;
        	
        }

        
       public int getSpriteWidth(int n_sprite)
       {
    	   return Sprites[n_sprite].getWidth();
       }
 
       public int getSpriteHeight(int n_sprite)
       {
    	   return Sprites[n_sprite].getHeight();
       }


       
        public boolean loadSprite(int n_sprite,int Grafico) {
        	//Aqui habria que escalar el gráfico según el tamaño de la pantalla AnchoDevice/480;
        	try { 
            	removeSprite(n_sprite);
        		BitmapFactory.Options opciones= new BitmapFactory.Options();
        		opciones.inTargetDensity=this.EngineTargetDensity;

        		Sprites[n_sprite]= BitmapFactory.decodeResource(getResources(), Grafico,opciones);
        	}catch(Exception e){
        		return false;
        	}
        	return true;
        }

        public boolean loadScaledSprite(int n_sprite,int Grafico, int scale) {
        	//Aqui habria que escalar el gráfico según el tamaño de la pantalla AnchoDevice/480;
        	try { 
            	removeSprite(n_sprite);
        		BitmapFactory.Options opciones= new BitmapFactory.Options();
        		// inSampleSize makes the decoder keep one pixel in every scale pixels along each
        		// axis, so 2 halves both width and height.
        		opciones.inSampleSize=scale;
        		
        		opciones.inTargetDensity=this.EngineTargetDensity;

        		Sprites[n_sprite]= BitmapFactory.decodeResource(getResources(), Grafico,opciones);
        	}catch(Exception e){
        		return false;
        	}
        	return true;
        }
        
       public void drawSprite(int n_sprite, int xf,int yf){
      		// Draws unscaled with the top-left corner at the point, through FiltroSprite.
      		engineCanvas.drawBitmap(Sprites[n_sprite],xf,yf,this.FiltroSprite);
        }
        
        public void drawSprite(int n_sprite, int xf,int yf,int Position){
        	
        	// Shifts the top-left corner by the bitmap size so the chosen anchor lands on the
        	// point; POS_UP_LEFT and unknown values leave the point unchanged.
        	switch (Position)
        	{
        	case POS_UP_RIGHT:
        		xf=xf-Sprites[n_sprite].getWidth();
        		break;
        	case POS_DOWN_LEFT:
        	yf=yf-Sprites[n_sprite].getHeight();
        		break;
        	case POS_DOWN_RIGHT:
        	    xf=xf-Sprites[n_sprite].getWidth();
        	    yf=yf-Sprites[n_sprite].getHeight();
        		break;
        	case POS_CENTER:
            	xf=xf-(Sprites[n_sprite].getWidth()/2);
            	yf=yf-(Sprites[n_sprite].getHeight()/2);
        		break;  
        	case POS_UP_CENTER:
            	xf=xf-(Sprites[n_sprite].getWidth()/2);
        		break;
        	case POS_DOWN_CENTER:
        	xf=xf-(Sprites[n_sprite].getWidth()/2);
        	yf=yf-Sprites[n_sprite].getHeight();
    		break;
        	}
        	drawSprite(n_sprite,xf,yf);

        }
        
        public void drawSpriteTr(int n_sprite, int xf,int yf,int Posicion){
            
            drawSprite(n_sprite, xf, yf, Posicion);
            
        }
       
       public void drawScaledSprite(int n_sprite, int xf, int yf, int right, int bottom)
       {
    	   // The bitmap is stretched to fill the rectangle from (xf,yf) to (right,bottom).
    	   engineCanvas.drawBitmap(Sprites[n_sprite], null, new Rect(xf, yf, right, bottom), this.FiltroSprite);
       }
       
       
       public void drawScaledSpriteTr(int n_sprite, int x, int y, int right, int bottom)
       {
    	   drawScaledSprite(n_sprite, x, y, right, bottom);
       }

       public void setColor(int alpha,int r,int g, int b){
        	MiColor.setARGB(alpha,r,g,b);
        }

       public void setColor(int color){
    	   // Splits a packed ARGB int into channels; for example, 0x80FF0000 becomes 128, 255, 0,
    	   // 0.
    	   MiColor.setARGB((color>>24)&255, (color>>16)&255, (color>>8)&255, color&255);
       }
       
         public void setColorFilterMulAdd(int rm,int gm,int bm, int ra,int ga,int ba){
       		// Packs the channels as 0xRRGGBB, so each value must stay within 0..255 or it spills
       		// into the neighbouring channel.
       		LightingColorFilter milight = new LightingColorFilter(rm*65536+gm*256+bm,ra*65536+ga*256+ba);
       		FiltroSprite.setColorFilter(milight);
       	}

	    public void setColorFilterMulAdd(int mul, int add){
	   		LightingColorFilter milight = new LightingColorFilter(mul,add);
	   		FiltroSprite.setColorFilter(milight);
	   	}

	     public void setAlpha(int alpha){ 
	    	// Changes the alpha of every sprite drawn after this call, which is why callers reset
	    	// it to 255.
	    	this.FiltroSprite.setAlpha(alpha);
		}
	    
	        public void resetColorFilterMulAdd(){
	      		FiltroSprite.setColorFilter(null);
	       	}       
	 
	       public void setAntialias(boolean antialias){
	         	MiColor.setAntiAlias(antialias);
	        }
	       
	       
	       /**
	        *  Música
	        */ 
		     public boolean loadMusic(int N_Music, int Resource ){
		        	try { 
		        		// Stores only the resource id, and playMusic creates the player later. An
		        		// index outside 0..4 throws and returns false.
		        		Music[N_Music]=Resource;   	
		        	}catch(Exception e){
		        		return false;
		        	}
		        	return true;
		        	
		     }	    

		     public void playMusic(int N_Music,boolean Loop,int VolumenMusic ){
		    	 // Any track already playing is stopped and released before a new player replaces mPlayer.
		    	 if (musicplaying) {
		    		 mPlayer.stop(); mPlayer.release();
		    	 }
		         this.mPlayer =MediaPlayer.create(getBaseContext(),Music[N_Music]);
		         this.mPlayer.setVolume(VolumenMusic, VolumenMusic);
		         this.mPlayer.setLooping(Loop);
		         this.mPlayer.start();
		         musicplaying=true;
		     }
		     

		     public void stopMusic(){
		        	// Checking the flag first avoids touching mPlayer before any track has been
		        	// created.
		        	if (musicplaying){ 
		        		mPlayer.stop(); mPlayer.release();
		        	}
		        	musicplaying=false;
		     }	
		     
        
        /**
         * Sprite
         **/
		     
		     public void draw3DSpriteTr(int spriteIndex, int x, int y, float angleX, float angleY, float angleZ,float ScaleX,float ScaleY, float defaultPivotX,float defaultPivotY)
		     {
        		// The three angles turn the sprite about the X, Y and Z axes, in degrees. Saving
        		// and restoring the Camera keeps rotations from piling up across calls.
        		int miWidth=Sprites[spriteIndex].getWidth();
        		int miHeight=Sprites[spriteIndex].getHeight();
        		
        		mCamera.save();
        		mCamera.rotateX(angleX);
        		mCamera.rotateY(angleY);
        		mCamera.rotateZ(angleZ);
        		mCamera.getMatrix(mMatrix);
        		mCamera.restore();
        		
        		// Pivot shift: a 100x80 bitmap with pivot (0.5,1) moves by (-50,-80), so rotation
        		// and scaling happen around its bottom centre, which then lands on (x,y).
        		int correX=-(int)(miWidth*defaultPivotX);
        		int correY=-(int)(miHeight*defaultPivotY);
        		
        		//Situo en centro rotacion
        		mMatrix.preTranslate(correX, correY);
        		
	        		//Scala
        		mMatrix.postScale(ScaleX,ScaleY);
        		
        		//Situo imagen
        		mMatrix.postTranslate(x,y);
	
        		
        		// Draws into engineCanvas, so this works only while drawFrame holds the lock.
        		engineCanvas.drawBitmap(Sprites[spriteIndex], mMatrix, this.FiltroSprite);
        		
        	}

    }

}

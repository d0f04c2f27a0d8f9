package prinelix.livewallpaper2free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command, `mvn test -Dtest=StartApp`: Robolectric stands in for the Android system. It
 * opens the launcher screen, the settings screen the wallpaper picker names, and the wallpaper
 * engine on a surface, and writes each as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final File OUT = new File("target/screens");

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();

        Intent launch = pm.getLaunchIntentForPackage(ctx.getPackageName());
        write("preview.png", screen(open(launch)));

        Intent picker = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(ctx.getPackageName());
        WallpaperInfo info = new WallpaperInfo(ctx, pm.queryIntentServices(picker, PackageManager.GET_META_DATA).get(0));
        write("settings.png", screen(open(new Intent().setClassName(ctx, info.getSettingsActivity()))));

        write("wallpaper.png", runWallpaper(Duration.ofSeconds(3)));
    }

    /** Starts the activity the intent names, as the system would, and lets its timers run for a second. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The activity's window drawn into a bitmap. */
    static Bitmap screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Creates the wallpaper's engine, gives it a surface as the system does, and shows it, which starts its frame loop. */
    static WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onCreate(engine.getSurfaceHolder());
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
        engine.onVisibilityChanged(true);
        return engine;
    }

    static Bitmap runWallpaper(Duration time) {
        startEngine();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return ShadowFrameSurface.frame;
    }

    static void write(String name, Bitmap bitmap) throws IOException {
        OUT.mkdirs();
        File file = new File(OUT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}

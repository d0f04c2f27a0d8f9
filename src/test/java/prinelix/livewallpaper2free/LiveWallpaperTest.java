/*
 * Drives the wallpaper engine with no window and checks what it draws and how it reacts to
 * preferences, touches, visibility and the clock. Frames land in ShadowFrameSurface.frame, and
 * time passes only when a test idles the paused main looper, which runs the engine's posted frame
 * draws. Private engine state is read or planted with ReflectionHelpers before drawFrame or after
 * a touch. Preferences are written with commit to the file the engine reads, so each change is
 * stored before the next assertion.
 */
package prinelix.livewallpaper2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
    /**
     * Pixels are matched to these ARGB values by equality, so blended edge pixels never count.
     */
    static final int HOUSE = 0xff8b261e, SNOW = 0xffffffff, GINGERBREAD = 0xffc68642;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0);
        for (int raw : new int[] {R.raw.jingle, R.raw.we}) {
            // ShadowMediaPlayer only prepares data sources registered with MediaInfo, here a 1000
            // ms duration and no preparation delay, so a tapped track can start at once.
            ShadowMediaPlayer.addMediaInfo(track(raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    static DataSource track(int raw) {
        // The result is compared with shadowOf(player).getDataSource() to tell which raw track a
        // player was opened on.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    static int count(Bitmap frame, int color) {
        int n = 0;
        // Samples every second row and column, so the result is about a quarter of the true count:
        // a 2x2 block of one colour adds 1.
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                if (frame.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Mean x of the house's pixels in a row just under its roof peak. */
    static int houseCentre(Bitmap frame) {
        int sum = 0, n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            if (frame.getPixel(x, 1330) == HOUSE) { sum += x; n++; }
        }
        return sum / n;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that span, including
        // the engine's re-posted frame draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(LiveWallpaper.TestPatternEngine engine, int action, float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(LiveWallpaper.TestPatternEngine engine, float x, float y) {
        touch(engine, MotionEvent.ACTION_DOWN, x, y);
        touch(engine, MotionEvent.ACTION_UP, x, y);
    }

    static LiveWallpaper.TestPatternEngine engine() {
        return (LiveWallpaper.TestPatternEngine) StartApp.startEngine();
    }

    @Test
    public void paintsSkyHouseAndSnow() {
        Bitmap frame = StartApp.runWallpaper(Duration.ofSeconds(2));
        // The alpha byte of the top-centre pixel must be 0xff, so the sky is painted fully opaque.
        assertEquals(0xff, frame.getPixel(540, 2) >>> 24);
        assertTrue(count(frame, HOUSE) > 50000);
        assertTrue(count(frame, SNOW) > 50);
    }

    @Test
    public void settingFromSettingsScreenReachesRunningWallpaper() throws Exception {
        prefs.edit().putString("livewallpaper_nieve", "high").commit();
        // The mapping test below gives 100 particles for high and 20 for low, so the later frame
        // is expected to hold under half the flake pixels.
        int before = count(StartApp.runWallpaper(Duration.ofSeconds(4)), SNOW);
        LiveWallpaperSettings settings = (LiveWallpaperSettings) StartApp.open(
                new Intent(RuntimeEnvironment.getApplication(), LiveWallpaperSettings.class));
        ((ListPreference) settings.findPreference("livewallpaper_nieve")).setValue("low");
        // setValue stores the new value in the shared file; 100 ms of looper time lets the engine
        // draw again.
        idle(100);
        assertTrue(before + " flake pixels before, " + count(ShadowFrameSurface.frame, SNOW) + " after",
                count(ShadowFrameSurface.frame, SNOW) * 2 < before);
    }

    @Test
    public void tapsPlayAndStopAlternatingTracksDragPansAndHidingStops() {
        LiveWallpaper.TestPatternEngine engine = engine();
        tap(engine, 540, 1000);
        // The first tap plays the we track, the second stops that player, and the third makes a
        // new player on jingle.
        MediaPlayer first = ReflectionHelpers.getField(engine, "mPlayer");
        assertTrue(first.isPlaying());
        tap(engine, 540, 1000);
        assertFalse(first.isPlaying());
        tap(engine, 540, 1000);
        MediaPlayer second = ReflectionHelpers.getField(engine, "mPlayer");
        assertTrue(second.isPlaying());
        assertEquals(track(R.raw.we), shadowOf(first).getDataSource());
        assertEquals(track(R.raw.jingle), shadowOf(second).getDataSource());

        idle(100);
        int centre = houseCentre(ShadowFrameSurface.frame);
        // An 800 px leftward drag must move the house more than 50 px left once a frame has been
        // redrawn.
        touch(engine, MotionEvent.ACTION_DOWN, 900, 1000);
        touch(engine, MotionEvent.ACTION_MOVE, 100, 1000);
        idle(100);
        assertTrue(houseCentre(ShadowFrameSurface.frame) < centre - 50);

        engine.onVisibilityChanged(false);
        assertFalse(second.isPlaying());
        // Duration.ZERO means nothing is queued, so hiding also ends the frame loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void settingsMapToSnowShapeAndWindWithFallThroughs() {
        LiveWallpaper.TestPatternEngine engine = engine();
        // Each row is key, stored value, engine field and expected text; the field is read
        // straight after commit, with no idling.
        String[][] cases = {
            {"livewallpaper_nieve", "low", "numeroParticulasActual", "20"},
            {"livewallpaper_nieve", "average", "numeroParticulasActual", "50"},
            {"livewallpaper_nieve", "high", "numeroParticulasActual", "100"},
            {"livewallpaper_nieve2", "1", "snowShape", "0"},
            {"livewallpaper_nieve2", "2", "snowShape", "1"},
            {"livewallpaper_nieve2", "3", "snowShape", "2"},
            {"livewallpaper_viento", "low", "fuerzaViento", "0.12"},
            {"livewallpaper_viento", "average", "fuerzaViento", "0.4"},
            {"livewallpaper_viento", "high", "fuerzaViento", "1.0"},
        };
        for (String[] c : cases) {
            prefs.edit().putString(c[0], c[1]).commit();
            // The Object cast makes String.valueOf take its Object overload, so a float prints as
            // 0.12 and an int as 20.
            assertEquals(c[0] + "=" + c[1], c[3], String.valueOf((Object) ReflectionHelpers.getField(engine, c[2])));
        }
    }

    @Test
    public void tapPlaysNothingWhenMovedOutsideCentreOrMusicOff() {
        LiveWallpaper.TestPatternEngine engine = engine();
        // A 10 px by 5 px move between down and up, a tap at x=100, a tap at y=200, and a centre
        // tap once livewallpaper_music is true all leave mPlayer null.
        touch(engine, MotionEvent.ACTION_DOWN, 540, 1000);
        touch(engine, MotionEvent.ACTION_MOVE, 550, 1005);
        touch(engine, MotionEvent.ACTION_UP, 550, 1005);
        tap(engine, 100, 1000);
        tap(engine, 540, 200);
        prefs.edit().putBoolean("livewallpaper_music", true).commit();
        tap(engine, 540, 1000);
        assertNull(ReflectionHelpers.getField(engine, "mPlayer"));
    }

    @Test
    public void dragOffsetStaysWithinZeroAndOne() {
        LiveWallpaper.TestPatternEngine engine = engine();
        touch(engine, MotionEvent.ACTION_DOWN, 0, 1000);
        // A huge rightward drag pins MiXOffset at 0 and a huge leftward one at 1, so the offset
        // runs opposite to the finger.
        touch(engine, MotionEvent.ACTION_MOVE, 10800, 1000);
        assertEquals(0f, engine.MiXOffset, 0f);
        touch(engine, MotionEvent.ACTION_MOVE, -10800, 1000);
        assertEquals(1f, engine.MiXOffset, 0f);
    }

    @Test
    public void secondGingerbreadRisesNearTheRightSide() {
        prefs.edit().putBoolean("livewallpaper_gingerbread", true).putBoolean("livewallpaper_snowman", true).commit();
        LiveWallpaper.TestPatternEngine engine = engine();
        // Planting the counter at 24 lets a single drawFrame show the figure at (800, 1900)
        // without waiting for its animation.
        ReflectionHelpers.setField(engine, "contadorGingerbread2", 24);
        engine.drawFrame();
        assertEquals(GINGERBREAD, ShadowFrameSurface.frame.getPixel(800, 1900));
    }

    @Test
    @Config(instrumentedPackages = "prinelix.livewallpaper2free")
    public void santaStartsOnlyAtNight() {
        prefs.edit().putBoolean("livewallpaper_real", true).commit();
        LiveWallpaper.TestPatternEngine engine = engine();
        ReflectionHelpers.setField(engine, "tiempoSanta", 0);
        // 2,520,000 ms lies 120,000 past a multiple of 240,000 and the next value, 2,650,000, lies
        // 10,000 past one; only the first must set contadorSanta1 to 1000.
        SystemClock.setCurrentTimeMillis(240000 * 10 + 120000);
        engine.drawFrame();
        assertEquals(1000, (int) ReflectionHelpers.getField(engine, "contadorSanta1"));
        SystemClock.setCurrentTimeMillis(240000 * 11 + 10000);
        engine.drawFrame();
        assertEquals(0, (int) ReflectionHelpers.getField(engine, "contadorSanta1"));
    }
}

/*
 * Checks the launcher preview screen: its loading dialog, its privacy and set-wallpaper buttons,
 * and that it builds no ad views in this environment. The set button's picker is captured with
 * getNextStartedActivityForResult, and the screen's response is driven by feeding a result back
 * through receiveResult.
 */
package prinelix.livewallpaper2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void setButtonOpensPickerOnThisWallpaperAndScreenClosesOnReturn() {
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog must close within one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());

        preview.findViewById(R.id.botonprivacy).performClick();
        Intent privacy = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://policy.example/privacy", privacy.getDataString());

        preview.findViewById(R.id.botonset).performClick();
        // The picker must be started for a result and name this package's LiveWallpaper component
        // in its extra.
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(preview, LiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertFalse(preview.isFinishing());
        // Even a cancelled result from the picker finishes the screen.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void setButtonWithNoPickerInstalledLeavesScreenOpen() {
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // nothing resolves, here the picker; the click must still leave the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        preview.findViewById(R.id.botonset).performClick();
        assertFalse(preview.isFinishing());
    }

    @Test
    public void withoutPlayServicesBothScreensStartWithNoAds() {
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        // Neither banner container gets a child, and the static interstitial stays null.
        assertEquals(0, ((ViewGroup) preview.findViewById(R.id.para_banner_2)).getChildCount());
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.para_banner)).getChildCount());
        assertNull(Preview.mInterstitialAd);
    }
}

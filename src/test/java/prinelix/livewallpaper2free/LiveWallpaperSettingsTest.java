/*
 * Builds the settings activity through its full lifecycle, then checks the preference list it
 * shows and the intents its three buttons start. getNextStartedActivity consumes recorded intents
 * in order, so each assertion sees only the intent from the click just before it.
 */
package prinelix.livewallpaper2free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

    @Test
    public void listsStoredPreferencesAndButtonsStartTheirIntents() {
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        // The adapter must hold ten rows, with row 0 the preference keyed livewallpaper_nieve,
        // stored in the wallpaper's own preferences file.
        assertEquals(10, settings.getListView().getAdapter().getCount());
        Preference snow = (Preference) settings.getListView().getAdapter().getItem(0);
        assertEquals("livewallpaper_nieve", snow.getKey());
        assertEquals(LiveWallpaper.SHARED_PREFS_NAME, settings.getPreferenceManager().getSharedPreferencesName());

        settings.findViewById(R.id.botondemo2).performClick();
        assertEquals("market://search?q=pub:Demo Publisher One", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.boton_compartir).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The share button wraps its ACTION_SEND intent in a chooser, so the plain-text intent is
        // read from the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        settings.findViewById(R.id.boton_puntuar).performClick();
        assertEquals("market://details?id=prinelix.livewallpaper2free", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}

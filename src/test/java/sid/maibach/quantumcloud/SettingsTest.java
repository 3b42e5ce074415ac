/*
 * Opens the settings screen under Robolectric and checks its default values and summaries, that
 * preference changes reach a live CloudRenderer, and that back shows the loaded ad and finishes.
 */
package sid.maibach.quantumcloud;

import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    ListPreference list(String key) {
        return (ListPreference) activity.fragment.findPreference(key);
    }

    CheckBoxPreference checkBox(String key) {
        return (CheckBoxPreference) activity.fragment.findPreference(key);
    }

    @Test
    public void screenShowsDefaultsAndChangesReachTheRenderer() {
        String[][] defaults = {{"pref_points", "1000"}, {"pref_size", "1"}, {"pref_position", "0"},
                {"pref_backgroundColor", "#000000"}, {"pref_cloudColor", "random"},
                {"pref_opacity", "0.5"}, {"pref_speed", "1"}};
        for (String[] pref : defaults) {
            // The key is the failure message, so a wrong default names its preference.
            assertEquals(pref[0], pref[1], list(pref[0]).getValue());
            // Each list's summary should read as its chosen entry.
            assertEquals(list(pref[0]).getEntry(), list(pref[0]).getSummary());
        }
        assertFalse(checkBox("pref_gyroscope").isChecked());
        assertTrue(checkBox("pref_touch").isChecked());

        // Made before the changes and given no frame, the renderer must take them up as they are
        // written.
        CloudRenderer renderer = new CloudRenderer(activity.getApplicationContext());
        list("pref_opacity").setValue("0.75");
        checkBox("pref_gyroscope").setChecked(true);
        assertEquals(0.75f, renderer.opacity, 0);
        assertTrue(renderer.gyroEnabled);
    }

    @Test
    public void backShowsTheLoadedAdAndItsClosingFinishes() {
        // The stub's loadAd marks the ad loaded at once and its show reports the close at once, so
        // back both clears loaded and finishes the activity.
        assertTrue(activity.fragment.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.fragment.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }
}

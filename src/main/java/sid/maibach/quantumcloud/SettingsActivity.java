package sid.maibach.quantumcloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * The wallpaper's settings screen; leaving it with back shows the ad once one has loaded.
 */
public class SettingsActivity extends Activity {

    SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new SettingsFragment();
        // android.R.id.content is the activity's root view, so no layout file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // the fragment finishes this activity when the ad is closed
        if (fragment.interstitialAd.isLoaded()) {
            // The activity stays open until the ad closes.
            fragment.interstitialAd.show();
        } else {
            // If no ad has loaded yet, back finishes the activity at once.
            super.onBackPressed();
        }
    }
}

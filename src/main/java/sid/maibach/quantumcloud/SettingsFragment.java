package sid.maibach.quantumcloud;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the preferences that CloudRenderer reads, and loads the ad shown when the screen is left.
 */
public class SettingsFragment extends PreferenceFragment {

    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Loading starts when the screen opens. Until it completes, isLoaded is false and back
        // just finishes.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.setAdListener(new SettingsAdListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // called by SettingsAdListener once the ad shown on leaving has closed
    void handleAdClosed() {
        // This is the only place the settings screen finishes after an ad has been shown.
        getActivity().finish();
    }
}

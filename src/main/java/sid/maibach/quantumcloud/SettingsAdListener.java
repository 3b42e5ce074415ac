package sid.maibach.quantumcloud;

import com.google.android.gms.ads.AdListener;

/**
 * Notifies the settings fragment when an ad is closed.
 */
class SettingsAdListener extends AdListener{

    final SettingsFragment fragment;
    SettingsAdListener(SettingsFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onAdClosed() {
        // Forwards the close event to the fragment that showed the ad.
        fragment.handleAdClosed();
    }
}

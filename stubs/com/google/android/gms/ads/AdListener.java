// Stand-in for Google Mobile Ads' AdListener (served only from Google's repository): only the
// member this project calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

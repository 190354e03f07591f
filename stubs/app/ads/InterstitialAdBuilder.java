// Stand-in for the ad service's interstitial ad: it loads and shows no ad.
package app.ads;

import android.content.Context;

public class InterstitialAdBuilder {

    public InterstitialAdBuilder(Context context) {
    }

    public InterstitialAdBuilder setEnabled(boolean enabled) {
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdBuilder setShowWhenLoaded(boolean showWhenLoaded) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}

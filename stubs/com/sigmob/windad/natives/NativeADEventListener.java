// Stand-in for Sigmob's (WindAd SDK) NativeADEventListener: not served by any registry; only the callbacks this app implements.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(WindAdError error);

    void onADStatusChanged(String status);
}

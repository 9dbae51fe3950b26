// Stand-in for Cocos2d-x's Cocos2dxJavascriptJavaBridge: not served by any registry; the JS engine is not rebuilt, so each script is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        // Nothing is evaluated here, unlike Cocos2d-x, which hands the string to its JS engine.
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}

// Stand-in for Cocos2d-x's Cocos2dxHelper: not served by any registry; there is no GL thread, so the task runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        // The task runs on the caller's thread, unlike Cocos2d-x, which queues it for the GL
        // thread.
        runnable.run();
    }
}

/*
 * Launches the real game activity through Robolectric and walks its whole lifecycle. It checks
 * that setup hands the activity to the core and ad SDK singletons, and that keys enable only after
 * 600 ms of main-looper time. It checks that the back key reaches the game as a script and that
 * the configured launch splash shows, then is gone after four more seconds. Finally it checks that
 * pausing disables keys before stop and destroy.
 */
package com.brilavan.creatorbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.game.GameManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 应用启动：README 的启动命令运行的就是这个测试
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCreatesTheSdkEnablesKeysAndOpensTheLaunchSplash() {
        // setup() runs create, start and resume, which is why the state below is RESUMED.
        ActivityController<CreatorWbActivity> controller = Robolectric.buildActivity(CreatorWbActivity.class).setup();
        CreatorWbActivity activity = controller.get();
        assertSame(activity, CoreManager.getInstance().getContext());
        assertSame(activity, SDKManager.getInstance().getCurrentActivity());
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // Keys are still disabled right after resume; they are enabled only by work that is due
        // within 600 ms.
        assertFalse(GameManager.getInstance().getKeyEnable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(GameManager.getInstance().getKeyEnable());
        // 返回键交给游戏（JS 桥）
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hasLog("cc.HomeMain.exitApp()"));
        // 配置文件里的启动闪屏（headline）已展示
        assertEquals(1, SDKManager.getInstance().getLayout("splash").getChildCount());
        assertTrue(hasLog("splashTrack headline SHOW"));

        // Four more seconds of looper time are enough for the launch splash to remove itself from
        // the splash layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, SDKManager.getInstance().getLayout("splash").getChildCount());

        controller.pause();
        // Runs the tasks posted by pause before checking that keys are off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameManager.getInstance().getKeyEnable());
        controller.stop().destroy();
        assertEquals(Lifecycle.State.DESTROYED, activity.getLifecycle().getCurrentState());
    }

    private static boolean hasLog(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches when any captured log message contains the text.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

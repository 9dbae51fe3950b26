package com.brilavan.creatorbridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.ad.common.ADContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 测试基类：按应用自己的启动方式打开 CreatorWbActivity，结束时销毁
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<CreatorWbActivity> controller;
    protected CreatorWbActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CreatorWbActivity.class).setup();
        activity = controller.get();
        idle(600);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        // 暂停时关按键是 post 的（GameManager 单例），让它落地，下一个测试从关着的按键开始
        idle(0);
    }

    protected ADContainer container() {
        return new ADContainer(activity);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * JS 桥（stand-in）执行过的脚本
     */
    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}

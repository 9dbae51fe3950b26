/*
 * Checks that an ADParam reports a click and exactly one video result for each open after a
 * successful load, built from the constructor's params.
 */
package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;

import com.brilavan.creatorbridge.AppTestBase;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * ADParam 的规则：点击和展示结果经 EventBus 交给游戏，每次展示只交一次结果
 */
public class ADParamTest extends AppTestBase {

    @Test
    public void clickAndOneResultPerOpenReachTheGame() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ecpm", "5");
        params.put("sid", "s1");
        params.put("openType", "o1");
        params.put("tradeId", "t1");
        ADParam param = new ADParam(1, "video", "c1", "pos", "headline", params);
        param.setStatusLoadSuccess();
        param.onClicked();
        param.openSuccess();
        // A second result after openSuccess is dropped, so this late failure does not appear in
        // the expected list.
        param.openFail("", "late");
        // 再次加载成功后的展示重新给结果
        param.setStatusLoadSuccess();
        param.openFail("", "fail");
        // openFail has already answered this open, so this success is dropped as well.
        param.openSuccess();
        // Each result string joins the position, true or false, ecpm, sid, the platform argument,
        // openType and tradeId with #.
        assertEquals(Arrays.asList("cc.ADManager.AdClicked(\"pos\")",
                "cc.ADManager.VideoCallBack(\"pos#true#5#s1#headline#o1#t1\")",
                "cc.ADManager.VideoCallBack(\"pos#false#5#s1#headline#o1#t1\")"), scripts());
    }
}

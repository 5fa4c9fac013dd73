package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sy277.sdk.model.SDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initReportsTheStandInsAnswer() throws Exception {
        TestSupport t = new TestSupport();
        t.init("");
        assertEquals("onInit(false, 参数错误：参数不能为null)", t.events.get(0));
        t.init("wrong-key");
        assertEquals("onInit(false, 签名错误)", t.events.get(1));
        assertFalse(SDKModel.getInstance().isInit());
        t = new TestSupport().init(TestSupport.APP_KEY);
        assertEquals("[onInit(true, 初始化成功)]", t.events.toString());
        assertTrue(SDKModel.getInstance().isInit());
        assertEquals("演示游戏", SDKModel.getInstance().getSDKInfo().getGamename());
    }
}

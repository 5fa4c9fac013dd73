/*
 * Tests init results and the parsing of the init answer. An empty or wrong app key is refused with
 * the server's message and leaves the SDK uninitialised. The right key loads the game info.
 * SDKInfoBean.parse is checked for URL choice and rewriting, lists, plugins and speed flags.
 * SDKModel.setSDKInfo is checked for keeping the last good answer.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;

import java.util.Arrays;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    @Test
    public void initReportsTheStandInsAnswer() throws Exception {
        TestSupport t = new TestSupport();
        // An empty key gives a parameter error and a wrong key a signature error, each added as
        // its own event in order.
        t.init("");
        assertEquals("onInit(false, 参数错误：参数不能为null)", t.events.get(0));
        t.init("wrong-key");
        assertEquals("onInit(false, 签名错误)", t.events.get(1));
        assertFalse(SDKModel.getInstance().isInit());
        // A new TestSupport starts with an empty event list, so the successful init is the only
        // event.
        t = new TestSupport().init(TestSupport.APP_KEY);
        assertEquals("[onInit(true, 初始化成功)]", t.events.toString());
        assertTrue(SDKModel.getInstance().isInit());
        assertEquals("演示游戏", SDKModel.getInstance().getSDKInfo().getGamename());
    }

    @Test
    public void theInitAnswerIsParsedByItsRules() throws Exception {
        SDKInfoBean bean = SDKInfoBean.parse(new JSONObject("{\"login_url\":\"a?x=1\",\"buoy_url\":\"b\",\"pay_url\":\"p\","
                + "\"url_arr\":{\"login_url\":\"http://h/l?y=2\",\"buoy_url\":\"\"},\"request_url\":[\"u1\",\"u2\"],"
                + "\"toutiao_plug\":{\"toutiao_status\":0},\"umeng_plug\":{\"umeng_status\":1,\"umeng_appkey\":\"k\"},"
                + "\"speed_mode\":{\"engine\":1,\"clock\":0,\"time\":1,\"rate\":0.5}}"));
        // The url_arr login URL wins over the plain one, and it gets isEmulator=0 and generation=2
        // joined with & because it already has a query.
        assertEquals("http://h/l?y=2&isEmulator=0&generation=2", bean.getLogin_url());
        // The empty url_arr buoy entry falls back to the plain buoy_url, and that relative path is
        // prefixed with the base URL.
        assertEquals(Constant.REQUEST_URL + "b", bean.getBuoy_url());
        assertEquals(Arrays.asList("u1", "u2"), bean.getRequestUrlList());
        // A plugin with status 0 parses to null, while one with status 1 keeps its app key.
        assertNull(bean.getTouTiaoPlug());
        assertEquals("k", bean.getUmengPlug().getuMengAppKey());
        // Speed flags of 1 switch a mode on and 0 switch it off, and rate is kept as a float.
        assertTrue(bean.isEngineOpen && !bean.isClockOpen && bean.isTimeOpen);
        assertEquals(0.5f, bean.speedRate, 0f);
        // A request_url given as a string is kept as it is, and a string app_package_list does not
        // stop the parse.
        assertEquals("u", SDKInfoBean.parse(new JSONObject("{\"request_url\":\"u\",\"app_package_list\":\"x\"}")).getRequest_url());

        SDKModel model = SDKModel.getInstance();
        // Only an answer whose state is ok replaces the stored info, so an error state, or no
        // state at all, leaves the same object in place.
        model.setSDKInfo("{\"state\":\"ok\",\"data\":{\"gamename\":\"g\"}}");
        SDKInfoBean kept = model.getSDKInfo();
        model.setSDKInfo("{\"state\":\"error\",\"data\":{\"gamename\":\"h\"}}");
        model.setSDKInfo("{\"data\":{}}");
        assertSame(kept, model.getSDKInfo());
    }
}

/*
 * Holds the game configuration sent by the server and turns it into ready-to-use URLs and feature
 * flags. parse reads a JSONObject into a fresh bean. Plain fields are read with optString and
 * optInt, so missing keys become empty strings or 0. Non-empty url_arr entries then override the
 * login, pay and buoy URLs, and parse also reads the optional speed mode, package list, request
 * URLs and the two nested plugin objects. The login, pay, buoy, close and user-center getters
 * build full addresses at read time from Constant.REQUEST_URL, Core.GENERATION and the emulator
 * flag in SDKModel.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.Core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:	SDK实体类
 */
public class SDKInfoBean {

    private String gameid;
    private String gamename;
    private String login_url;
    private String close_url;
    private String pay_url;
    private String request_url;
    /**
     * Filled only when request_url arrives as a JSON array; when it is a plain value, request_url
     * is set instead and this list stays null.
     */
    private List<String> requestUrlList;
    /**
     * True only when is_show_buoy reads as "1" through optString, which also turns a JSON number 1
     * into "1".
     */
    private boolean is_show_buoy;
    private String buoy_url;
    private String buoy_icon_left;
    private String buoy_icon_right;
    private String buoy_iocn;
    private int buoy_icon_remote;
    private String buoy_icon_top;
    private String buoy_icon_bottom;
    private String time;
    private String andsversion;
    private int andsvscode;
    private String down_url;
    private String is_show_banner;
    private String is_show_help;
    private String andspackagename;
    private String usercenter_url;
    private String quick_speed;

    private String app_name;
    private String app_icon;
    private String app_url;
    /**
     * Separate from getAppPackages, which builds its list from the andspackagename text instead.
     */
    private List<String> app_package_list;

    /**
     * 切量段
     */
    private String user_share;
    /**
     * umeng_plug	array	▪ umeng_status状态码 0-关闭 1-正常
     * ▪ umeng_appkey 游戏厂商在友盟的appKey
     */
    private UmengPlug umeng_plug;

    /**
     * toutiao_plug	array	▪ toutiao_status状态码 0-关闭 1-正常
     * ▪ toutiao_app_id 头条应用的app_id
     * ▪ toutiao_app_name 头条应用的app_name
     */
    private TouTiaoPlug toutiao_plug;
    /**
     * 头条插件配置
     */
    public static class TouTiaoPlug{
        /**
         * Any status other than 0, not only 1, keeps the plugin visible through getTouTiaoPlug.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * 状态码 0-关闭 1-正常
         */
        private int status;

        /**
         * 头条应用的app_id
         */
        private int toutiao_app_id;

        /**
         * 头条应用的app_name
         */
        private String toutiao_app_name;

        public void setToutiao_app_id(int toutiao_app_id) {
            this.toutiao_app_id = toutiao_app_id;
        }

        public void setToutiao_app_name(String toutiao_app_name) {
            this.toutiao_app_name = toutiao_app_name;
        }

        public int getToutiao_app_id() {
            return toutiao_app_id;
        }

        public String getToutiao_app_name() {
            return toutiao_app_name;
        }
    }

    /**
     * 角色增强相关
     * engine 1开启
     * clock 1开启
     * time 1开启
     * rate 加速倍率 默认1
     */
    public boolean isEngineOpen = false;
    public boolean isClockOpen = false;
    public boolean isTimeOpen = false;

    /**
     * Stays 1 unless speed_mode is present, and a speed_mode without rate also gives 1.
     */
    public float speedRate = 1f;

    /**
     * Overwrites all four speed settings together; the double rate is narrowed to float, so 2.5
     * becomes 2.5f.
     */
    public void setSpeedMode(boolean engine, boolean clock, boolean time, double rate) {
        isEngineOpen = engine;
        isClockOpen = clock;
        isTimeOpen = time;
        speedRate = (float) rate;
    }

    /**
     * Same status rule as TouTiaoPlug: getUmengPlug hides the plugin only when status is 0.
     */
    public static class UmengPlug{
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * 状态码 0-关闭 1-正常
         */
        private int status;

        /**
         * 友盟appKey
         */
        private String uMengAppKey;

        public String getuMengAppKey() {
            return uMengAppKey;
        }

        public void setuMengAppKey(String uMengAppKey) {
            this.uMengAppKey = uMengAppKey;
        }
    }

    public List<String> getRequestUrlList() {
        return requestUrlList;
    }

    public void setRequestUrlList(List<String> requestUrlList) {
        this.requestUrlList = requestUrlList;
    }

    public String getAndspackagename() {
        return andspackagename;
    }

    public void setAndspackagename(String andspackagename) {
        this.andspackagename = andspackagename;
    }

    /**
     * Parses andspackagename as JSON array text on every call and returns a new list each time.
     * For ["a","b"] the result is [a, b]. Text that is not a JSON array raises a JSONException,
     * which is caught, and the list comes back empty.
     */
    public ArrayList<String> getAppPackages() {
        String json = getAndspackagename();
        ArrayList<String> result = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            for (int i=0;i<len;i++){
                result.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SDK appid
     */
    private String appid;

    public String getAppid() {
        // Returns "" instead of null, so callers can concatenate or compare the appid without a
        // check.
        return appid==null?"":appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * 获取切量段，为空时返回"quanquan"
     * @return String
     */
    public String getUser_share() {
        // TextUtils.isEmpty treats both null and "" as empty, so a user_share absent from the
        // response (stored as "" by parse) also falls back.
        return TextUtils.isEmpty(user_share)?"quanquan":user_share;
    }

    /**
     * 切量段
     * @param user_share String
     */
    public void setUser_share(String user_share) {
        this.user_share = user_share;
    }

    /**
     * 获取头条插件，已关闭时返回null
     * @return TouTiao插件
     */
    public TouTiaoPlug getTouTiaoPlug(){
        // A plugin that was never set is returned as null too.
        if(null!=toutiao_plug && 0==toutiao_plug.getStatus()){
            return null;
        }
        return toutiao_plug;
    }

    /**
     * 注入头条插件
     * @param extraPlug TouTiao插件
     */
    public void setTouTiaoPlug(TouTiaoPlug extraPlug) {
        this.toutiao_plug = extraPlug;
    }

    /**
     * 注入友盟插件
     * @param umengPlug UmengPlug插件
     */
    public void setUmengPlug(UmengPlug umengPlug){
        this.umeng_plug = umengPlug;
    }

    public UmengPlug getUmengPlug() {
        // Same rule as getTouTiaoPlug: only status 0 is hidden, and an unset plugin is null.
        if(null!=umeng_plug && 0==umeng_plug.getStatus()){
            return null;
        }
        return umeng_plug;
    }

    /**
     * Always returns a new bean, never null; a null input gives one holding only the field
     * defaults. The order matters: plain URL fields are set before url_arr so it can override
     * them, and appid and user_share are read after the plugin block so a failed umeng_plug still
     * leaves them set.
     */
    public static SDKInfoBean parse(JSONObject jsonObject) {
        SDKInfoBean sdkInfoBean = new SDKInfoBean();
        if (jsonObject == null) return sdkInfoBean;

        // Explicit defaults give 0 and "" when the trial keys are absent, matching the field
        // initialisers.
        sdkInfoBean.setIsTrial(jsonObject.optInt("is_trial",0));
        sdkInfoBean.setTrialUrl(jsonObject.optString("trial_url",""));
        sdkInfoBean.setTrial_icon(jsonObject.optString("trial_icon",""));
        sdkInfoBean.setGameid(jsonObject.optString("gameid"));
        sdkInfoBean.setGamename(jsonObject.optString("gamename"));
        sdkInfoBean.setLogin_url(jsonObject.optString("login_url"));
        sdkInfoBean.setPay_url(jsonObject.optString("pay_url"));
        sdkInfoBean.setClose_url(jsonObject.optString("close_url"));
        sdkInfoBean.setBuoy_url(jsonObject.optString("buoy_url"));
        sdkInfoBean.setUsercenter_url(jsonObject.optString("usercenter_url"));
        sdkInfoBean.setIs_show_buoy("1".equals(jsonObject.optString("is_show_buoy")));
        sdkInfoBean.setBuoy_icon_remote(jsonObject.optInt("buoy_icon_remote"));
        sdkInfoBean.setBuoy_icon_left(jsonObject.optString("buoy_icon_left"));
        sdkInfoBean.setBuoy_icon_right(jsonObject.optString("buoy_icon_right"));
        sdkInfoBean.setBuoy_icon_top(jsonObject.optString("buoy_icon_top"));
        sdkInfoBean.setBuoy_icon_bottom(jsonObject.optString("buoy_icon_bottom"));
        sdkInfoBean.setBuoy_iocn(jsonObject.optString("buoy_iocn"));
        sdkInfoBean.setTime(jsonObject.optString("time"));
        sdkInfoBean.setAndsversion(jsonObject.optString("andsversion"));
        sdkInfoBean.setAndsvscode(jsonObject.optInt("andsvscode"));
        sdkInfoBean.setDown_url(jsonObject.optString("down_url"));
        sdkInfoBean.setIs_show_banner(jsonObject.optString("is_show_banner"));
        sdkInfoBean.setIs_show_help(jsonObject.optString("is_show_help"));
        sdkInfoBean.setAndspackagename(jsonObject.optString("andspackagename"));

        sdkInfoBean.setApp_name(jsonObject.optString("app_name"));
        sdkInfoBean.setApp_icon(jsonObject.optString("app_icon"));
        sdkInfoBean.setApp_url(jsonObject.optString("app_url"));

        JSONObject arr = jsonObject.optJSONObject("url_arr");
        if (arr != null) {
            // url_arr 中非空的地址覆盖上面的地址
            String loginUrl = arr.optString("login_url");
            if(!TextUtils.isEmpty(loginUrl)){
                sdkInfoBean.setLogin_url(loginUrl);
            }
            String payUrl = arr.optString("pay_url");
            if(!TextUtils.isEmpty(payUrl)){
                sdkInfoBean.setPay_url(payUrl);
            }
            String buoyUrl = arr.optString("buoy_url");
            if(!TextUtils.isEmpty(buoyUrl)){
                sdkInfoBean.setBuoy_url(buoyUrl);
            }
        }

        sdkInfoBean.setQuick_speed(jsonObject.optString("quick_speed"));

        //角色增强
        JSONObject mode = jsonObject.optJSONObject("speed_mode");
        // Each flag turns on only for the exact value 1: {"engine":1,"clock":2,"rate":2.5} gives
        // engine on, clock and time off, and speedRate 2.5.
        if(null!=mode){
            int engine = mode.optInt("engine", 0);
            int clock = mode.optInt("clock", 0);
            int time = mode.optInt("time", 0);
            double rate = mode.optDouble("rate", 1);
            sdkInfoBean.setSpeedMode(engine==1,clock==1,time==1,rate);
        }

        // isNull is true for both an absent key and JSON null. In either case app_package_list
        // stays null rather than empty; a value that is no array gives an empty list. A non-string
        // item throws ClassCastException, which is caught per item, so only that item is dropped.
        if (!jsonObject.isNull("app_package_list")) {
            JSONArray jsonArray = jsonObject.optJSONArray("app_package_list");
            //逐项读取，非字符串项跳过
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                try {
                    list.add((String) jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            sdkInfoBean.setApp_package_list(list);
        }
        //request_url
        JSONArray request_url_array = jsonObject.optJSONArray("request_url");
        // An array fills requestUrlList and leaves request_url null; any other value is read as a
        // string into request_url and leaves requestUrlList null.
        if (null!=request_url_array) {
            List<String> requestUrlList = new ArrayList<>();
            try {
                // One try wraps the whole loop, so the first non-string item ends the reading:
                // ["a", 3, "b"] keeps only ["a"]. app_package_list, by contrast, skips single
                // items.
                for (int i = 0; i < request_url_array.length(); i++) {
                    String requestUrl = (String)request_url_array.get(i);
                    requestUrlList.add(requestUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sdkInfoBean.setRequestUrlList(requestUrlList);
        }else{
            sdkInfoBean.setRequest_url(jsonObject.optString("request_url"));
        }

        // Both plugins share one try block. A toutiao_plug that is not an object reads as closed,
        // so umeng_plug is still read.
        try{
            /*
             * toutiao_plug
             */
            if (!jsonObject.isNull("toutiao_plug")) {
                JSONObject toutiaoObj = jsonObject.optJSONObject("toutiao_plug");
                sdkInfoBean.setTouTiaoPlug(parseTouTiaoPlug(toutiaoObj));
            }

            /*
             * umeng_plug
             */
            if (!jsonObject.isNull("umeng_plug")) {
                // getJSONObject throws JSONException when the value is not an object. The catch
                // then leaves umeng_plug unset, while the toutiao_plug read just before is kept.
                JSONObject umengObj = jsonObject.getJSONObject("umeng_plug");
                sdkInfoBean.setUmengPlug(parseUmengPlug(umengObj));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        sdkInfoBean.setAppid(jsonObject.optString("appid"));
        sdkInfoBean.setUser_share(jsonObject.optString("user_share"));
        return sdkInfoBean;
    }

    /**
     * 解析头条插件信息数据
     * @param jsonObject
     * @return TouTiaoPlug
     */
    private static TouTiaoPlug parseTouTiaoPlug(JSONObject jsonObject){
        // Missing keys read as 0 or "", so a toutiao_plug object without toutiao_status counts as
        // closed.
        TouTiaoPlug extraPlug = new TouTiaoPlug();
        if (null != jsonObject){
            extraPlug.setStatus(jsonObject.optInt("toutiao_status"));
            extraPlug.setToutiao_app_id(jsonObject.optInt("toutiao_app_id"));
            extraPlug.setToutiao_app_name(jsonObject.optString("toutiao_app_name"));
        }
        return extraPlug;
    }

    /**
     * 解析友盟插件信息数据
     * @param jsonObject
     * @return UmengPlug
     */
    private static UmengPlug parseUmengPlug(JSONObject jsonObject){
        // An umeng_plug object without umeng_status gets status 0, and getUmengPlug hides it.
        UmengPlug umengPlug = new UmengPlug();
        if (null != jsonObject){
            umengPlug.setStatus(jsonObject.optInt("umeng_status"));
            umengPlug.setuMengAppKey(jsonObject.optString("umeng_appkey"));
        }
        return umengPlug;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public List<String> getApp_package_list() {
        return app_package_list;
    }

    public void setApp_package_list(List<String> app_package_list) {
        this.app_package_list = app_package_list;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getClose_url() {
        // No "http" check here, unlike the login, pay and buoy getters: the stored value is always
        // appended to Constant.REQUEST_URL.
        return Constant.REQUEST_URL + close_url;
    }

    public void setClose_url(String close_url) {
        this.close_url = close_url;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getLogin_url() {
        if (login_url.startsWith("http")) {
            return login_url + "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0")+"&generation="+Core.GENERATION;
        } else {
            return Constant.REQUEST_URL + login_url + "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0");
        }
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    public String getPay_url() {
        if (pay_url.startsWith("http")) {
            if (pay_url.contains("?")) {
                return pay_url + "&generation=" + Core.GENERATION;
            } else {
                return pay_url + "?generation=" + Core.GENERATION;
            }
        } else {
            return Constant.REQUEST_URL + pay_url;
        }
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public boolean is_show_buoy() {
        return is_show_buoy;
    }

    public void setIs_show_buoy(boolean is_show_buoy) {
        this.is_show_buoy = is_show_buoy;
    }

    /**
     * Same URL building as getPay_url, applied to buoy_url, which url_arr may have replaced during
     * parse.
     */
    public String getBuoy_url() {
        if (buoy_url.startsWith("http")) {
            if (buoy_url.contains("?")) {
                return buoy_url + "&generation=" + Core.GENERATION;
            } else {
                return buoy_url + "?generation=" + Core.GENERATION;
            }
        } else {
            return Constant.REQUEST_URL + buoy_url;
        }
    }

    public void setBuoy_url(String buoy_url) {
        this.buoy_url = buoy_url;
    }

    public String getBuoy_icon_left() {
        return buoy_icon_left;
    }

    public void setBuoy_icon_left(String buoy_icon_left) {
        this.buoy_icon_left = buoy_icon_left;
    }

    public int getBuoy_icon_remote() {
        return buoy_icon_remote;
    }

    public void setBuoy_icon_remote(int buoy_icon_remote) {
        this.buoy_icon_remote = buoy_icon_remote;
    }

    public String getBuoy_icon_right() {
        return buoy_icon_right;
    }

    public void setBuoy_icon_right(String buoy_icon_right) {
        this.buoy_icon_right = buoy_icon_right;
    }

    public String getBuoy_iocn() {
        return buoy_iocn;
    }

    public void setBuoy_iocn(String buoy_iocn) {
        this.buoy_iocn = buoy_iocn;
    }

    public String getBuoy_icon_top() {
        return buoy_icon_top;
    }

    public void setBuoy_icon_top(String buoy_icon_top) {
        this.buoy_icon_top = buoy_icon_top;
    }

    public String getBuoy_icon_bottom() {
        return buoy_icon_bottom;
    }

    public void setBuoy_icon_bottom(String buoy_icon_bottom) {
        this.buoy_icon_bottom = buoy_icon_bottom;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAndsversion() {
        return andsversion;
    }

    public void setAndsversion(String andsversion) {
        this.andsversion = andsversion;
    }

    public int getAndsvscode() {
        return andsvscode;
    }

    public void setAndsvscode(int andsvscode) {
        this.andsvscode = andsvscode;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getIs_show_banner() {
        return is_show_banner;
    }

    public void setIs_show_banner(String is_show_banner) {
        this.is_show_banner = is_show_banner;
    }

    public String getIs_show_help() {
        return is_show_help;
    }

    public void setIs_show_help(String is_show_help) {
        this.is_show_help = is_show_help;
    }

    /**
     * Like getClose_url, always appended to Constant.REQUEST_URL without an "http" check.
     */
    public String getUsercenter_url() {
        return Constant.REQUEST_URL + usercenter_url;
    }

    public void setUsercenter_url(String usercenter_url) {
        this.usercenter_url = usercenter_url;
    }

    public String getQuick_speed() {
        return quick_speed;
    }

    public void setQuick_speed(String quick_speed) {
        this.quick_speed = quick_speed;
    }

    public String getCloudGameLoginUrl(String params) {
        if (login_url.startsWith("http")) {
            return login_url + "&generation=" + Core.GENERATION + "&" + params;
        } else {
            return Constant.REQUEST_URL + login_url + "&" + params;
        }
    }

    /**
     * parse always overwrites isTrial and trialUrl with its own 0 and "" defaults.
     */
    private int isTrial = 0;
    private String trialUrl = "";
    private String trial_icon;

    public int getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public String getTrialUrl() {
        return trialUrl;
    }

    public void setTrialUrl(String trialUrl) {
        this.trialUrl = trialUrl;
    }

    public String getTrial_icon() {
        return trial_icon;
    }

    public void setTrial_icon(String trial_icon) {
        this.trial_icon = trial_icon;
    }

}

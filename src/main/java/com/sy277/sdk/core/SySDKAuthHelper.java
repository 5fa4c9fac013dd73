/*
 * Finds accounts already signed in through other installed apps that expose a fixed auth service,
 * and lets the game launch the app with the newest login. readyAuth binds once to the service in
 * each listed package. Each valid JSON reply becomes an AuthBean in the shared list can, which
 * keeps one entry per uid, newest first. isCanAuth, getAuthPkg, doReuqestAuth and getAccounts all
 * read that list, so their results depend on how many bindings have answered so far.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.sy277.sdk.IYqGameAuth;
import com.sy277.sdk.db.AuthBean;
import com.google.gson.Gson;
import com.sy277.sdk.model.SDKModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class SySDKAuthHelper {
    /**
     * Lazily created in a synchronized accessor, so one instance and one account list exist per
     * process.
     */
    private static SySDKAuthHelper _helper;

    private SySDKAuthHelper() {

    }

    public synchronized static SySDKAuthHelper get() {
        if (_helper == null) {
            _helper = new SySDKAuthHelper();
        }
        return _helper;
    }

    /**
     * Each package is probed at the same service class name, com.sy277.sdk.auth.YqSDKAuthService.
     */
    private final String[] pkgs = {
            "com.game277.btgame",
            "com.kly.dot1.gapp",
            "com.game277.fungame",
            "com.generic.custom",
            "com.srdz.zdy16",
            "com.jiuwan.game",
            "com.generic.btgame",
            "com.generic.btgame666",
            "com.game277.bytes",
            "com.game277.ks1",
            "com.game277.ks",
            "com.g277.yyb",
    };
    /**
     * Filled by the binding callbacks and kept as one entry per uid, ordered by descending login
     * time.
     */
    private ArrayList<AuthBean> can = new ArrayList<>();

    /**
     * Makes later readyAuth calls, one per created activity, do nothing.
     */
    private boolean isReady = false;

    public void readyAuth(Activity activity) {
        if (!isReady) {
            isReady = true;
            // The merge below handles entries already present when the loop ends. For uid 7 with
            // times 100 and 200, only 200 is kept, and the survivors are sorted newest first. The
            // JSON from getAccounts is discarded here.
            can.clear();
            for (String pkg : pkgs) {
                doCheck(activity, pkg);
            }
            if (!can.isEmpty()) {
                HashMap<Integer, AuthBean> map = new HashMap<>();
                for (int i = 0; i < can.size(); i++) {
                    AuthBean authBean = can.get(i);
                    int uid = authBean.getUid();
                    if (map.containsKey(uid)) {
                        AuthBean old = map.get(uid);
                        if (old.getTime() < authBean.getTime()) {
                            map.put(uid, authBean);
                        }
                    } else {
                        map.put(uid, authBean);
                    }
                }
                can.clear();
                can.addAll(map.values());
                Collections.sort(can, new Comparator<AuthBean>() {
                    @Override
                    public int compare(AuthBean o1, AuthBean o2) {
                        return Long.compare(o2.getTime(), o1.getTime());
                    }
                });
                getAccounts();
            }
        }
    }

    private void doCheck(Activity activity, String pkg) {
        Intent intent = new Intent();
        // The explicit component targets only that package's service; for an uninstalled package
        // bindService returns false and no callback arrives.
        intent.setComponent(new ComponentName(pkg, "com.sy277.sdk.auth.YqSDKAuthService"));
        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                try {
                    IYqGameAuth iyqGameAuth = IYqGameAuth.Stub.asInterface(iBinder);
                    // Each service is asked once, and a reply counts only when uid and time are
                    // positive and the token is longer than 10 characters.
                    String s = iyqGameAuth.auth();
                    if(!TextUtils.isEmpty(s)){
                        JSONObject jsonObject = new JSONObject(s);
                        int uid = jsonObject.optInt("uid",0);
                        String username = jsonObject.optString("username","");
                        String nickname = jsonObject.optString("nickname","");
                        String icon = jsonObject.optString("icon","");
                        String token = jsonObject.optString("token","");
                        long time = jsonObject.optLong("time",0);
                        if(uid > 0 && token.length() > 10 && time > 0){
                            AuthBean bean = new AuthBean();
                            bean.setIcon(icon);
                            bean.setNickname(nickname);
                            bean.setUsername(username);
                            bean.setPkg(getPkgName(pkg));
                            bean.setPackageName(pkg);
                            bean.setTime(time);
                            bean.setToken(token);
                            bean.setUid(uid);
                            // connections arrive after readyAuth has returned: keep the newer login of a uid, newest first
                            for (int i = can.size() - 1; i >= 0; i--) {
                                if (can.get(i).getUid() != uid) continue;
                                // An equal or newer entry for this uid wins; the return still runs
                                // finally, so the service is unbound.
                                if (can.get(i).getTime() >= time) return;
                                can.remove(i);
                            }
                            // Keeps the list newest first, with ties going after existing entries;
                            // for times [300, 100], a new 200 is inserted at index 1.
                            int at = 0;
                            while (at < can.size() && can.get(at).getTime() > time) at++;
                            can.add(at, bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Unbinding after one reply, or after a failure, releases the connection
                    // because nothing further is read from it.
                    activity.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Gives the display label stored as the bean's pkg; any package not listed gets the default
     * label.
     */
    private String getPkgName(String pkg) {
        switch (pkg) {
            case "com.kly.dot1.gapp":
                return "0.1折游戏";
            case "com.generic.custom":
                return "灵猫游戏";
            case "com.srdz.zdy16":
                return "0元游戏";
            case "com.jiuwan.game":
                return "久玩游戏";
            case "com.generic.btgame":
                return "灵猫BTgame";
            case "com.generic.btgame666":
                return "BTgame";
            default:
                return "277游戏";
        }
    }

    public boolean isCanAuth() {
        return can.size() > 0;
    }

    /**
     * Re-sorts newest first and returns the package of the newest login, or an empty string when
     * no account was found.
     */
    public String getAuthPkg() {
        if (isCanAuth()) {
            Collections.sort(can, new Comparator<AuthBean>() {
                @Override
                public int compare(AuthBean authBean, AuthBean t1) {
                    return Long.compare(t1.getTime(), authBean.getTime());
                }
            });
            return can.get(0).getPackageName();
        } else {
            return "";
        }
    }

    public void doReuqestAuth(Activity activity){
        String pkg = getAuthPkg();
        // The empty string from getAuthPkg has no dot, so nothing launches. gameID must be numeric
        // text for Integer.valueOf to succeed.
        if(pkg.contains(".")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("game_id", Integer.valueOf(SDKModel.getInstance().gameID));
            intent.putExtra("game_name", SDKModel.getInstance().getSDKInfo().getGamename());
            intent.setComponent(new ComponentName(pkg,"com.sy277.sdk.auth.YqSDKAuthActivity"));
            // The answer returns to the calling activity's onActivityResult under
            // HttpCore.REQUEST_AUTH.
            activity.startActivityForResult(intent, HttpCore.REQUEST_AUTH);
        }
    }

    public String getAccounts() {
        // Serializes the list as it stands at call time, in newest-first order.
        return new Gson().toJson(can);
    }
}

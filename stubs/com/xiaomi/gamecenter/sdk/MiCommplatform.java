// Stand-in for Xiaomi's SDK: logs each call and answers at once (see README).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {

    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i("MiCommplatform", "onUserAgreed");
    }

    /**
     * Answers at once from the mi.login.code and mi.uid properties, whereas Xiaomi's SDK first
     * shows its login screen.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = Integer.getInteger("mi.login.code", 0);
        String uid = System.getProperty("mi.uid");
        Log.i("MiCommplatform", "miLogin code=" + code + " uid=" + uid);
        listener.finishLoginProcess(code, new MiAccountInfo(uid));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        int code = Integer.getInteger("mi.exit.code", 10001);
        Log.i("MiCommplatform", "miAppExit code=" + code);
        listener.onExit(code);
    }
}

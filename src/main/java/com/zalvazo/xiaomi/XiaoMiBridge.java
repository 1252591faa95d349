/*
 * Connects a host Activity to the Mi game-center SDK for privacy agreement, login and exit. Init
 * stores the Activity in a static field, reports the user's agreement and starts a login whose
 * listener keeps the account info. The exit and toast paths, the agreement dialog and
 * AgreenPrivacy all read that static Activity, so Init must run first. On exit, the process is
 * killed only when the SDK reports code 10001.
 */
package com.zalvazo.xiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class XiaoMiBridge {

    /**
     * Set only by Init. Until then it is null, and every other method passes it on as is.
     */
    public static Activity mUnityActivity;
    private static MiAccountInfo accountInfo;
    /**
     * Shared by Init and the agreement dialog. accountInfo changes only on code 0, so a failed
     * login keeps the previous value, which is null before any success.
     */
    private static OnLoginProcessListener loginProcessListener = new OnLoginProcessListener() {

        public void finishLoginProcess(int code, MiAccountInfo info) {
            // 0 means the login succeeded
            if (code == 0) {
                accountInfo = info;
            }
        }
    };


    public static void Init(final Activity activity) {
        mUnityActivity = activity;

        MiCommplatform.getInstance().onUserAgreed(mUnityActivity);
        MiCommplatform.getInstance().miLogin(mUnityActivity, loginProcessListener);

    }

    public static void setExitClickListener() {
        onExitGame();
    }

    static private void alertUserAgreement(){
        SharedPreferences sharedPrefs = mUnityActivity.getSharedPreferences("userAgreementResult", Activity.MODE_PRIVATE);
        // A missing key reads as false, so the dialog appears until the user has agreed once.
        boolean agreementResult = sharedPrefs.getBoolean("userAgreementResult", false);
        if(!agreementResult){
            AlertDialog.Builder builder = new AlertDialog.Builder(mUnityActivity);
            // Back and outside taps cannot close the dialog, so the user must pick a button.
            builder.setCancelable(false);
            builder.setTitle("重要提示");
            builder.setMessage("请同意用户协议");
            // Calls onUserAgreed before miLogin, as Init does. Then it saves the flag with apply,
            // which writes in the background.
            builder.setPositiveButton("同意", (dialog, id) -> {
                MiCommplatform.getInstance().onUserAgreed(mUnityActivity);
                MiCommplatform.getInstance().miLogin(mUnityActivity, loginProcessListener);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("userAgreementResult", true);
                editor.apply();
                dialog.dismiss();
            });
            builder.setNegativeButton("拒绝", (dialog, id) -> {
                dialog.dismiss();
                Process.killProcess(Process.myPid());
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }else{
            MiCommplatform.getInstance().onUserAgreed(mUnityActivity);
            MiCommplatform.getInstance().miLogin(mUnityActivity, loginProcessListener);
        }
    }

    /**
     * Reports agreement only. No login is started here.
     */
    public static void AgreenPrivacy(){
        MiCommplatform.getInstance().onUserAgreed(mUnityActivity);
    }

    private static void onExitGame() {
        Log.e("unity","小米退出");
        MiCommplatform.getInstance().miAppExit(mUnityActivity, new OnExitListner() {
            public void onExit(int code) {
                // Any other code leaves the game running.
                if (code == 10001) {
                    // 关闭游戏
                    Log.e("unity","小米退出111");
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    private static void toast(String str) {
        Toast.makeText(mUnityActivity, str, Toast.LENGTH_SHORT).show();
    }
}

// Plays the Unity game's part.
package com.zalvazo.xiaomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() {
        // Sends Robolectric's captured log lines, including the stub SDK's MiCommplatform
        // messages, to standard output so a run shows each call.
        ShadowLog.stream = System.out;
        XiaoMiBridge.Init(Robolectric.setupActivity(android.app.Activity.class));
        // With no mi.exit.code property set, the stub answers 10001, which XiaoMiBridgeTest.exit
        // shows ends with the process marked as killed.
        XiaoMiBridge.setExitClickListener();
    }
}

/*
 * Process-wide holder of the push configuration. PushUtil.start calls initial with the target
 * activity, icon ids and message table. The receiver then reads the activity, and PushUtil builds
 * items with createItem or draws a random message with selectPushItem. The state is held only in
 * memory, so a new process has an empty list until initial runs again.
 */
package com.zl.infrastructure.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PushContext {

    /**
     * 24 hours in milliseconds (86,400,000), used as the job's minimum latency and as the minimum
     * gap between pushes.
     */
    public final static long interWakeupTime = TimeUnit.HOURS.toMillis(24);
    private static PushContext singleton = null;
    private List<PushItem> pushMsgs = new ArrayList<>();
    private Class<?> mainActivity;
    private int appIconId;
    private int pushIconId;

    public static PushContext getInstance() {
        if (singleton == null) {
            synchronized (PushContext.class) {
                if (singleton == null) {
                    singleton = new PushContext();
                }
            }
        }
        return singleton;
    }

    public Class<?> getMainActivity() {
        return mainActivity;
    }

    public PushItem selectPushItem() {
        // Picks uniformly at random; with an empty list nextInt(0) throws
        // IllegalArgumentException, which PushUtil.push catches, so nothing is shown.
        return pushMsgs.get(new Random().nextInt(pushMsgs.size()));
    }

    public PushItem createItem(String title, String desp) {
        return new PushItem(appIconId, pushIconId, title, desp);
    }

    public void initial(Class<?> activity, int mainIconId, int pushIconId, String[][] msgs) {
        mainActivity = activity;
        this.appIconId = mainIconId;
        this.pushIconId = pushIconId;

        pushMsgs.clear();
        // Each row holds a title at index 0 and a description at index 1; extra entries are
        // ignored, and a shorter row throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < msgs.length; i++) {
            pushMsgs.add(new PushItem(mainIconId, pushIconId, msgs[i][0], msgs[i][1]));
        }
    }
}

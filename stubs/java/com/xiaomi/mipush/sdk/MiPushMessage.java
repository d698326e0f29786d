/*
 * Only the pass-through flag and extras; the SDK message also has content and title.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for a Mi push message (push service): pass-through (1) or notification (0), and
 * its extra key/values.
 */
public class MiPushMessage implements Serializable {
    private int passThrough;
    private Map<String, String> extra = new HashMap<>();

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + passThrough + ", extra=" + extra + "}";
    }
}

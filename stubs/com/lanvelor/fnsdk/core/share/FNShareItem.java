// Stand-in for the FN SDK's share item: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.share;

import java.util.HashMap;
import java.util.Map;

public class FNShareItem {
    public String uid;
    public String roleId;
    public String roleName;
    public String serverId;
    public String shareScene;
    public String action;
    public String imagePath;
    public String text;
    public final Map<String, String> extras = new HashMap<String, String>();

    public void add(String key, String value) {
        extras.put(key, value);
    }
}

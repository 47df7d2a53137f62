// Stand-in for the FN SDK's log and order server: the FN SDK is not to be had here. Each event
// becomes one log line under the tag "fnsdk"; orders are numbered here.
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;

public class SsjjFNLogManager {
    /** The raw platform id and tag, as the adapter's constructor set them. */
    public static String fnPlatId;
    public static String fnPlatTag;

    private static final SsjjFNLogManager instance = new SsjjFNLogManager();
    private long lastOrderNumber = System.currentTimeMillis();

    public static SsjjFNLogManager getInstance() {
        return instance;
    }

    public void logAppOpen(Activity activity) {
        LogUtil.i("log appOpen " + activity.getPackageName());
    }

    public void logBeforeLogin() {
        LogUtil.i("log beforeLogin");
    }

    public void logLoginFinish(String uid) {
        LogUtil.i("log loginFinish uid=" + uid);
    }

    public void logSelectServer(String roleLevel, String uid, String userName, String serverId) {
        LogUtil.i("log selectServer roleLevel=" + roleLevel + " uid=" + uid + " userName=" + userName + " serverId=" + serverId);
    }

    public void logCreateRole(String roleName, String uid, String serverId) {
        LogUtil.i("log createRole roleName=" + roleName + " uid=" + uid + " serverId=" + serverId);
    }

    public void logRoleLevel(String roleLevel, String uid, String serverId) {
        LogUtil.i("log roleLevel roleLevel=" + roleLevel + " uid=" + uid + " serverId=" + serverId);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        LogUtil.i("log enterGame roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " serverName=" + serverName);
    }

    /** The order id is "ord", the order number, then four hex digits of the buyer and product. */
    public void getOrderId(SsjjFNProduct product, String ext, SsjjFNOrderListener listener) {
        if (product.uid == null) {
            listener.onException(new SsjjFNException("not logged in: no uid for the order"));
            return;
        }
        long orderNumber;
        synchronized (this) {
            orderNumber = ++lastOrderNumber;
        }
        String orderId = "ord" + orderNumber + String.format("%04x", (product.uid + product.productId).hashCode() & 0xffff);
        LogUtil.i("order " + orderId + " product=" + product.productId + " price=" + product.price + " ext=" + ext);
        Bundle values = new Bundle();
        values.putString("orderId", orderId);
        listener.onCompleted(values);
    }
}

// Stand-in for the FN SDK's share module: the FN SDK is not to be had here. It shares through the
// apps installed on the device that take an image (ACTION_SEND, image/*).
package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FNShare {
    private static final FNShare instance = new FNShare();
    private Activity activity;

    public static FNShare getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void release(Activity activity) {
        this.activity = null;
    }

    public List<String> getSurportList() {
        List<String> list = new ArrayList<String>();
        if (activity == null) {
            return list;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            list.add(info.activityInfo.packageName);
        }
        return list;
    }

    /** Shares to the first target. */
    public void share(Activity activity, List<String> targets, FNShareItem item, FNShareListener listener) {
        if (targets == null || targets.isEmpty()) {
            listener.onFail(item, "no app to share to");
            return;
        }
        File image = new File(item.imagePath);
        if (!image.isFile()) {
            listener.onFail(item, "no image at " + item.imagePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(targets.get(0));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        intent.putExtra(Intent.EXTRA_TEXT, item.text);
        activity.startActivity(intent);
        listener.onSucceed(item);
    }
}

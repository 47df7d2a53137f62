// Stand-in for the FN SDK's share item factory: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.share;

public class FNShareFactory {
    public static FNShareItem createImageWithText(String path, String text) {
        FNShareItem item = new FNShareItem();
        item.imagePath = path;
        item.text = text;
        return item;
    }
}

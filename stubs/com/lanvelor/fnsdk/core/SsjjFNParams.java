// Stand-in for the FN SDK's parameters: text values by key: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams extends HashMap<String, String> {
    public void add(String key, String value) {
        put(key, value);
    }
}

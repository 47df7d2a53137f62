// Stand-in for the FN SDK's exception: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

public class SsjjFNException extends Exception {
    public SsjjFNException(String message) {
        super(message);
    }
}

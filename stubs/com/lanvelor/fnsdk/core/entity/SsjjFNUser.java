// Stand-in for the FN SDK's user: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNUser {
    public String uid;
    public String name;
    public String ext;
}

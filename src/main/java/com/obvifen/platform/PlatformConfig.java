/*
 * App id and key that the SDK bridge passes to SDK init; the id is also returned as the platform
 * app id.
 */
package com.obvifen.platform;

public class PlatformConfig {

    public static final String appid = "YOUR_APP_ID";
    public static final String appkey = "YOUR_APP_KEY";
}

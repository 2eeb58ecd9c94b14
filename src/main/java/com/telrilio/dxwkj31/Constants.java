/*
 * Holds three public string constants, an app id, an API key and a merchant id, for other classes
 * to read.
 */
package com.telrilio.dxwkj31;

public class Constants {

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String API_KEY = "YOUR_API_KEY";

    public static final String MCH_ID = "YOUR_MCH_ID";
}

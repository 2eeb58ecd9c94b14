/*
 * Holds the server base addresses; each is read from a system property, with a fixed fallback when
 * unset.
 */
package com.telrilio.dxwkj31;

public class WebAdd {
	public static String webUrl = System.getProperty("webUrl", "http://203.0.113.10:8088/shop/mobile/index.php");
	public static String openUrl = System.getProperty("openUrl", "http://203.0.113.10/open/");
	public static String giftUrl = System.getProperty("giftUrl", "http://203.0.113.1/open/");
}

package com.telrilio.dxwkj31;

public class WebAdd {
	public static String webUrl = "http://203.0.113.10:8088/shop/mobile/index.php";
}

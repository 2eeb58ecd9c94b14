/*
 * Declares an empty public class with no members or behaviour.
 */
package com.telrilio.dxwkj31.wifi.adapter;

public class test {}

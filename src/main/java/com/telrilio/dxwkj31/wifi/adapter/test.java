package com.telrilio.dxwkj31.wifi.adapter;

/**
 * Empty class with no fields or methods.
 */
public class test {}

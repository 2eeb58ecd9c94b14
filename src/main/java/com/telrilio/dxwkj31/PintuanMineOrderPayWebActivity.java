package com.telrilio.dxwkj31;

/** Pays a group-buy (拼团) order as MineOrderPayWebActivity pays a plain one. */
public class PintuanMineOrderPayWebActivity extends MineOrderPayWebActivity {
}

/*
 * An Activity subclass that adds no members of its own.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;

public class BaseActivity extends Activity {
}

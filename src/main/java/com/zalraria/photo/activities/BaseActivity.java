/*
 * An empty Activity subclass that the app's screens extend.
 */
package com.zalraria.photo.activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}

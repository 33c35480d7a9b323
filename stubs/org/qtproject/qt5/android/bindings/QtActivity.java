/*
 * Stand-in for Qt 5's Android activity, the Qt runtime that loads the native Qt program and draws
 * its screen. No registry serves it and it is not rebuilt here: this plain Activity only lets
 * TickerActivity start under Robolectric.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Empty body: unlike Qt's QtActivity, it loads no Qt libraries.
 */
public class QtActivity extends Activity
{
}

package com.caltemex.features.start;

import android.app.Activity;

/** The app's entry screen; notification taps open it. */
public class StartActivity extends Activity {
}

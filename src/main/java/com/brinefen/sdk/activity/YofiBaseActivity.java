package com.brinefen.sdk.activity;

import android.app.Activity;

/**
 * SDK 内 Activity 的基类
 */
public class YofiBaseActivity extends Activity {
}

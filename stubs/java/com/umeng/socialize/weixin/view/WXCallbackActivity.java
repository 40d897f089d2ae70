// Plain stand-in for Umeng's WeChat callback activity (stubs/, not rebuilt for real): an empty Activity base, as no WeChat app calls back here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

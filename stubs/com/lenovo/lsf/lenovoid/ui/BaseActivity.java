// Stand-in for the account SDK's base screen (a sign-in service): a plain activity.
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}

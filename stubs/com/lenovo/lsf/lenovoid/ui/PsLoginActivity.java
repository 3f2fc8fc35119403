// Stand-in for the account SDK's sign-in page (a sign-in service): a plain screen. A third-party
// platform chosen on it (chooseThirdPlatform, the user's tap) goes to the listener it was opened with;
// closed without a choice, a waiting OnAuthenListener hears that nobody signed in.
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

public class PsLoginActivity extends BaseActivity {
    private static OnThirdLoginListener thirdLoginListener;
    private static OnAuthenListener authenListener;

    public static synchronized void open(Activity from, String realmId, OnThirdLoginListener third, OnAuthenListener authen) {
        thirdLoginListener = third;
        authenListener = authen;
        from.startActivity(new Intent(from, PsLoginActivity.class).putExtra("rid", realmId));
    }

    /** The user chose a platform: "qq", "weibo", "google" or "facebook". */
    public void chooseThirdPlatform(String name) {
        OnThirdLoginListener listener;
        synchronized (PsLoginActivity.class) {
            listener = thirdLoginListener;
            thirdLoginListener = null;
            authenListener = null;
        }
        finish();
        if (listener != null) {
            listener.chooseThridPlatform(name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnAuthenListener listener;
        synchronized (PsLoginActivity.class) {
            listener = authenListener;
            thirdLoginListener = null;
            authenListener = null;
        }
        if (listener != null) {
            listener.onFinished(false, null);
        }
    }
}

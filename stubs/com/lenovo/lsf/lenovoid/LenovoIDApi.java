// Stand-in for the account SDK (a sign-in service), the calls the app makes: realms are initialised
// with their option bean; tickets come from the signed-in account in data.AccountStore (nobody at
// start); the sign-in and account pages are the plain screens in ui.
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

import java.util.HashMap;
import java.util.Map;

public class LenovoIDApi {
    private static final Map<String, LenovoSetBean> beans = new HashMap<>();
    private static OnLogoutFinishListener logoutFinishListener;

    public static void init(Context context, String realmId, OnInitFinishListener listener) {
        synchronized (beans) {
            if (!beans.containsKey(realmId)) {
                beans.put(realmId, new LenovoSetBean());
            }
        }
        listener.onInitFinish();
    }

    /** The options of an initialised realm; null for any other. */
    public static LenovoSetBean getCustomBean(Context context, String realmId) {
        synchronized (beans) {
            return beans.get(realmId);
        }
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return AccountStore.getInstance().getUserName() != null ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    public static String getStData(Activity activity, String realmId) {
        return getStData(activity, realmId, false);
    }

    /** The realm's ticket; signed out, the sign-in page opens and the answer is null. */
    public static String getStData(Activity activity, String realmId, boolean forceFetch) {
        String ticket = AccountStore.getInstance().getTicket(realmId, forceFetch);
        if (ticket == null) {
            PsLoginActivity.open(activity, realmId, null, null);
        }
        return ticket;
    }

    /** Signed in, authen hears the ticket; signed out, the sign-in page opens and answers one listener. */
    public static void getStData(Activity activity, String realmId, OnAuthenListener authen, boolean forceFetch,
                                 OnThirdLoginListener thirdLogin) {
        String ticket = AccountStore.getInstance().getTicket(realmId, forceFetch);
        if (ticket != null) {
            authen.onFinished(true, ticket);
        } else {
            PsLoginActivity.open(activity, realmId, thirdLogin, authen);
        }
    }

    /** Signed in, the account page; signed out, the sign-in page, whose platform choice goes to listener. */
    public static void showAccountPage(Activity activity, String realmId, OnThirdLoginListener listener) {
        String userName = AccountStore.getInstance().getUserName();
        if (userName == null) {
            PsLoginActivity.open(activity, realmId, listener, null);
        } else {
            activity.startActivity(new Intent(activity, AccountInfoActivity.class)
                    .putExtra("rid", realmId).putExtra("current_account", userName));
        }
    }

    public static synchronized void setLogoutFinishListener(OnLogoutFinishListener listener) {
        logoutFinishListener = listener;
    }

    /** Signs the account out (false when nobody was signed in); the logout listener hears it on the main thread. */
    public static boolean setLogout(Activity activity) {
        boolean signedOut = AccountStore.getInstance().signOut();
        OnLogoutFinishListener listener;
        synchronized (LenovoIDApi.class) {
            listener = logoutFinishListener;
        }
        if (signedOut && listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onLogoutFinish);
        }
        return signedOut;
    }
}

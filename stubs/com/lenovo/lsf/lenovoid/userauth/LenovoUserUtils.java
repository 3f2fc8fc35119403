// Stand-in for the account SDK (a sign-in service): the signed-in user's name, as the account app sees it.
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.data.AccountStore;

public class LenovoUserUtils {
    public static String getUserName(Context context) {
        return AccountStore.getInstance().getUserName();
    }
}

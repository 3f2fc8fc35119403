// Stand-in for the account SDK (a sign-in service): told whether an account is signed in, with its ticket.
package com.lenovo.lsf.lenovoid;

public interface OnAuthenListener {
    void onFinished(boolean isLogin, String token);
}

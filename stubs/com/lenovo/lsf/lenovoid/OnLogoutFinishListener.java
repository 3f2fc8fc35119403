// Stand-in for the account SDK (a sign-in service): told when a signed-in account has been signed out.
package com.lenovo.lsf.lenovoid;

public interface OnLogoutFinishListener {
    void onLogoutFinish();
}

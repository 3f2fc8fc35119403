// Stand-in for the account SDK (a sign-in service): told when init has finished.
package com.lenovo.lsf.lenovoid;

public interface OnInitFinishListener {
    void onInitFinish();
}

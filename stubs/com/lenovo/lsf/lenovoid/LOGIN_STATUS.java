// Stand-in for the account SDK (a sign-in service): whether an account is signed in.
package com.lenovo.lsf.lenovoid;

public enum LOGIN_STATUS {
    ONLINE,
    OFFLINE
}

// Stand-in for the account SDK (a sign-in service): the per-realm options the app sets after init.
package com.lenovo.lsf.lenovoid.utility;

public class LenovoSetBean {
    public boolean login_coo_wechat;
    public boolean login_coo_qq;
    public boolean login_coo_sina;
    public boolean show_privacy;
    public boolean is_contect_apk;
    public boolean half_contact_apk;
}

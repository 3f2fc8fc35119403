// Stand-in for the account SDK's account page (a sign-in service): a plain screen, started with the
// extras "rid" and "current_account".
package com.lenovo.lsf.lenovoid.ui;

public class AccountInfoActivity extends BaseActivity {
}

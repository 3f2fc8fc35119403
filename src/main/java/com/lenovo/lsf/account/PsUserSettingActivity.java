/*
 * Sends the user to either the account info screen or the login screen. onCreate looks for the
 * current account name first in a string extra, then in an Account parcelable through the account
 * store, and then through a helper chosen by this app's own package name. It also reads the
 * caller's details, and if neither a caller package nor a signature was supplied, it derives them
 * from the source extra. onResume starts the account info screen when a name was found, or
 * otherwise the login screen with the caller's package and signature, and finishes itself in both
 * cases.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.ThirdPartyUserUtils;
import com.lenovo.lsf.lenovoid.userauth.LenovoUserUtils;
import com.lenovo.lsf.lenovoid.utility.SourceReporter;
import com.lenovo.lsf.lenovoid.utility.LogUtils;
import com.lenovo.lsf.lenovoid.utility.SignatureUtils;

public class PsUserSettingActivity extends Activity {

  private String callAppName = null;
  private String callAppSign = null;
  private String callPackageName = null;
  private String realmId = null;
  private String currentAccountName = null;
  private Account account = null;
  private String source =null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent i = getIntent();

    // first,get account name from intent  and then get account nane from aasp.
    try {
      // The same "account" key is tried as a String here and as an Account parcelable below.
      currentAccountName = i.getStringExtra("account");
    } catch (Exception e) {
      LogUtils.d("PsUserSettingActivity", e.toString());
    }
    if (null == currentAccountName) {
      try {
        account = i.getParcelableExtra("account");
        if (account != null) {
          // The name comes from the account store's user data for that account.
          currentAccountName = AccountStore.getInstance().getUserData(
              this, "LenovoUser", "UserName", account);
        }
      } catch (Exception e2) {
        LogUtils.d("PsUserSettingActivity", e2.toString());
      }
            
      if (null == currentAccountName) {
        // This app's own package name decides which helper supplies the fallback name; either
        // helper's result may still be null, which leads onResume to the login screen.
        if ("com.lenovo.lsf.user".equals(getPackageName())) {
          currentAccountName = LenovoUserUtils
                    .getUserName(PsUserSettingActivity.this);
        } else {
          currentAccountName = ThirdPartyUserUtils
                    .getUserName(PsUserSettingActivity.this);
        }
        
      }
           
    }
    callAppName = i.getStringExtra("appName");
    callPackageName = i.getStringExtra("appPackageName");
    callAppSign = i.getStringExtra("appSign");
    source = i.getStringExtra("source");
    
    if (!TextUtils.isEmpty(source)) {
      // Any non-empty source is reported, whether or not caller details are derived from it.
      SourceReporter.report(source);
      
      // derive the calling package and its signature from the source string
      if (callPackageName == null && callAppSign == null) {
        // Example: "abcdefghcom.example.app-xyz" splits into two parts, and dropping the first
        // eight characters of the first part gives "com.example.app".
        String[] items = source.split("-");
        
        // split never returns null; with fewer than two parts or a first part shorter than eight
        // characters, both caller fields stay null.
        if (items != null && items.length >= 2 && items[0].length() >= 8) {
          callAppSign = null;
          callPackageName = items[0].substring(8);
          try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                callPackageName, PackageManager.GET_SIGNATURES);
            // This is a hash of the first signing certificate; if the package is not installed or
            // any step throws, the signature stays null but the derived package name is kept.
            callAppSign = SignatureUtils.hash(packageInfo.signatures[0]
                .toByteArray());
          } catch (Exception e) {
            callAppSign = null;
          }
        }
      }
    }
    realmId = i.getStringExtra("rid");
    LogUtils.d("PsUserSettingActivity", "mCallAppname = " + callAppName);
    LogUtils.d("PsUserSettingActivity", "mPackageName = " + callPackageName);
    LogUtils.d("PsUserSettingActivity", "mAppSign = " + callAppSign);
    LogUtils.d("PsUserSettingActivity", "source = " + source);

  }

  // if user have already logged in, show "accountinfoactivity" .if no user is logged in,then show loginactivity
  @Override
  public void onResume() {
    super.onResume();
    Intent ni = null;
    // onResume runs after onCreate, so the name resolved there picks the target, and finish()
    // keeps this activity out of the back stack.
    if (currentAccountName != null) {
      ni = new Intent(this, AccountInfoActivity.class);
      ni.putExtra("rid", this.realmId);
      ni.putExtra("current_account", this.currentAccountName);
      ni.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.startActivity(ni);
      this.finish();
    } else {
      ni = new Intent(this, PsLoginActivity.class);
      ni.putExtra("rid", this.realmId);
      ni.putExtra("appPackageName", this.callPackageName);
      ni.putExtra("appSign", this.callAppSign);
      ni.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // The caller's app name is passed under the key "CallPackageName", next to the package name
      // and signature extras.
      ni.putExtra("CallPackageName",this.callAppName);
      this.startActivity(ni);
      this.finish();
    }

  }

}

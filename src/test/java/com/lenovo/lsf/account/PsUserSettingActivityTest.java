/*
 * Robolectric tests for PsUserSettingActivity, which finishes itself at once and forwards to
 * another screen. With an account name it forwards to the account page, and with only a "source"
 * extra it forwards to sign-in for the calling app. The forwarded() helper drives the activity and
 * returns the intent it started. The @After hook signs out of the shared AccountStore so each test
 * starts signed out.
 */
package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.utility.SignatureUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsUserSettingActivityTest {

    @After
    public void signOut() {
        // AccountStore is a shared instance, so the sign-in done in
        // anAccountExtraIsNamedFromTheSignedInStore would otherwise leak into later tests.
        AccountStore.getInstance().signOut();
    }

    /**
     * setup() takes the activity through create, start and resume. The helper then requires that
     * it is finishing and that its next started intent has the reorder-to-front bit set; other
     * flag bits are ignored by the mask.
     */
    private static Intent forwarded(Intent start) {
        PsUserSettingActivity screen = Robolectric.buildActivity(PsUserSettingActivity.class, start).setup().get();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return next;
    }

    @Test
    public void anAccountNameGoesToTheAccountPage() {
        // A String "account" extra is expected back unchanged as "current_account", and "rid" is
        // passed through under the same key.
        Intent next = forwarded(new Intent().putExtra("account", "carol").putExtra("rid", "r8"));
        assertEquals(AccountInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("carol", next.getStringExtra("current_account"));
        assertEquals("r8", next.getStringExtra("rid"));
    }

    @Test
    public void noAccountGoesToSignInForTheCallerNamedBySource() {
        // The caller is installed with one known signature so that "appSign" can be checked
        // against SignatureUtils.hash of the same three bytes.
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.caller";
        caller.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);

        // From the source "android:com.example.caller-2.1" the test expects the package
        // "com.example.caller", with both the prefix and the "-2.1" suffix gone.
        Intent next = forwarded(new Intent().putExtra("source", "android:com.example.caller-2.1")
                .putExtra("appName", "Caller").putExtra("rid", "r9"));
        assertEquals(PsLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.caller", next.getStringExtra("appPackageName"));
        assertEquals(SignatureUtils.hash(new byte[] {1, 2, 3}), next.getStringExtra("appSign"));
        // The app name arrives under the key "CallPackageName", not "appName".
        assertEquals("Caller", next.getStringExtra("CallPackageName"));
        assertEquals("r9", next.getStringExtra("rid"));
    }

    @Test
    public void anAccountExtraIsNamedFromTheSignedInStore() {
        AccountStore.signIn("dave");
        // Here "account" holds an Account object rather than a String, and the expected name is
        // that of the account signed in just before.
        Intent next = forwarded(new Intent().putExtra("account", new Account("dave", "com.example.account")));
        assertEquals(AccountInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dave", next.getStringExtra("current_account"));
    }
}

/*
 * Replies "logoutFinish" to the stored "show_account_listener" call when the SDK reports that
 * logout has finished.
 */
package flutter.bellalin;

import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;

import io.flutter.plugin.common.MethodChannel;

public final class LogoutListener implements OnLogoutFinishListener {

    public final MethodChannel.Result result;

    public LogoutListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onLogoutFinish() {
        result.success("logoutFinish");
    }
}

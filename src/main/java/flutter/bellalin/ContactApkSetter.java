/*
 * Runs on a worker thread for "set_is_contact_apk". It reads the required is_contact_apk Boolean,
 * writes it into the SDK's custom settings bean for the plugin's current realm id, and replies
 * null on the UI thread. The two bean flags are always opposite: true sets is_contect_apk true and
 * half_contact_apk false.
 */
package flutter.bellalin;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContactApkSetter extends Lambda implements Function0 {

    private final MethodCall call;

    private final AccountIdPlugin plugin;

    private final MethodChannel.Result result;

    public ContactApkSetter(MethodCall call, AccountIdPlugin plugin, MethodChannel.Result result) {
        super(0);
        this.call = call;
        this.plugin = plugin;
        this.result = result;
    }

    public void setContactApk() {
        Object value = this.call.argument("is_contact_apk");
        // A missing argument makes checkNotNull throw on the worker thread before any reply is
        // sent.
        Intrinsics.checkNotNull(value);
        boolean isContactApk = (Boolean)value;
        LenovoSetBean bean = LenovoIDApi.getCustomBean(AccountIdPlugin.getContext(this.plugin), this.plugin.getRealmId());
        // When getCustomBean returns null, nothing is changed, but the reply is still sent.
        if (null != bean) {
            bean.is_contect_apk = isContactApk;
            bean.half_contact_apk = !isContactApk;
        }
        // runOnUiThread needs the plugin's activity, so this step relies on onAttachedToActivity
        // having run.
        AccountIdPlugin.getActivity(this.plugin).runOnUiThread(() -> this.result.success(null));

    }

    @Override
    public Object invoke() {
        this.setContactApk();
        return Unit.INSTANCE;
    }
}

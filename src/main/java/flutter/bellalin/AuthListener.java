/*
 * Turns the SDK's authentication callback into a JSON string reply for a pending "asyn_st_data"
 * call: isLogin true with account "abc" gives {"isLogin":true,"token":"abc"}.
 */
package flutter.bellalin;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthListener implements com.lenovo.lsf.lenovoid.OnAuthenListener {

    private final MethodChannel.Result result;

    public AuthListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onFinished(boolean isLogin, String account) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("isLogin", isLogin);
            // Under org.json a null account removes the key, so the reply becomes
            // {"isLogin":false} in that case.
            jo.put("token", account);
            result.success(jo.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

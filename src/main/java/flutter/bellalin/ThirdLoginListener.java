/*
 * Answers an "asyn_st_data" call when the SDK delivers a third-party choice. The string it
 * receives is printed and sent back as the token, with isLogin always true: "abc" gives
 * {"isLogin":true,"token":"abc"}. Unlike LoginManager's implementation of the same listener, it
 * opens no login page.
 */
package flutter.bellalin;

import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThirdLoginListener implements OnThirdLoginListener {

    private final MethodChannel.Result result;

    public ThirdLoginListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void chooseThridPlatform(String account) {
        try {
            String message = "account:" + account;
            System.out.print(message);

            JSONObject jo = new JSONObject();
            jo.put("isLogin", true);
            // Under org.json a null account drops the token key, leaving {"isLogin":true}.
            jo.put("token", account);
            result.success(jo.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Wraps the private "deviceid_default" preference file. One Editor is created at construction and
 * reused, each putString commits synchronously, and getString returns the given default when the
 * key is absent.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePrefrence wrapper
 */

public class PrefsStore {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsStore(Context con) {
        this.initPrefs(con);
    }

    /**
     * 初始化SharedPreference
     *
     * @param con context
     */
    public final void initPrefs(Context con) {
        this.prefs = con.getSharedPreferences("deviceid_default", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public String getString(String key, String value) {
        return this.prefs.getString(key, value);
    }
}

// Stand-in for the Flutter embedding's ActivityPluginBinding: only getActivity is called.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}

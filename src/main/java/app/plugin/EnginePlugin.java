/*
 * Flutter plugin whose engine attach and detach callbacks both have empty bodies, so it registers
 * nothing.
 */
package app.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class EnginePlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

}

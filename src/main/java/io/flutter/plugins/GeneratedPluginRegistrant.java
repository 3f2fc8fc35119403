package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers one plugin per channel, the fullest version of each; smart_scanner is MainActivity's own.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ludp.LudpUtilPlugin());
    }
}

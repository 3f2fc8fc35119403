// Stand-in for the Flutter embedding's plugin registry: only add is called.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}

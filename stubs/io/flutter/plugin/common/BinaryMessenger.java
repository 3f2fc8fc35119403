// Stand-in for the Flutter embedding's BinaryMessenger (a host no registry serves): the same type as
// the app's messaging.BinaryMessenger, which it extends rather than restates.
package io.flutter.plugin.common;

public interface BinaryMessenger extends messaging.BinaryMessenger {
}

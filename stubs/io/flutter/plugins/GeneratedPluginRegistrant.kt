// Stand-in for the registrant that Flutter's tool generates from the app's plugin list (not part
// of this project): it marks the engine as having its plugins registered.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.pluginsRegistered = true
    }
}

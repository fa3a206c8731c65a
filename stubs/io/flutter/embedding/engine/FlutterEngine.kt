// Stand-in for the Flutter engine (a host engine, not served): it only records that the
// app's plugins were registered with it.
package io.flutter.embedding.engine

class FlutterEngine {
    var pluginsRegistered = false
}

// Stand-in for Firebase messaging's RemoteMessage: a push message with its data map.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)

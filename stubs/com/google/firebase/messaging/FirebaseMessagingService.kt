// Stand-in for Firebase messaging's service (delivery needs Google Play services and Google's
// servers): a Service whose onMessageReceived gets each data message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}

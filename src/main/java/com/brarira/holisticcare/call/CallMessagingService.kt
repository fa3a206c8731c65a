/*
 * Turns a Firebase data message whose action is CALL into an incoming call. onMessageReceived
 * filters the message, and parseCallMessage copies caller and room fields from the JSON under the
 * call key into a Bundle. placeCall then hands that Bundle to Telecom on Android 8.0 and later,
 * which delivers it to CallConnectionService. On older versions it passes the Bundle straight to
 * CallActivity as intent extras.
 */
package com.brarira.holisticcare.call

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger
import org.json.JSONObject
import unnamed.RingingState

class CallMessagingService : FirebaseMessagingService() {


    private fun parseCallMessage(remoteMessage: RemoteMessage) {
        Logger.debug("message", "Creating incoming call...")
        val data = remoteMessage.data
        val extra = Bundle()

        // Expects a shape such as {"incoming_caller_name":..., "meta":{"caller":{doctorName,
        // doctorImageUrl, departmentName, hospitalName}, "room":{url, name, password}}}. Any
        // missing key or wrong type makes the get calls throw JSONException.
        val call = JSONObject(data["call"])
        val meta = call.getJSONObject("meta")
        val caller = meta.getJSONObject("caller")
        extra.putString("doctorName", caller.getString("doctorName"))
        extra.putString("doctorImageUrl", caller.getString("doctorImageUrl"))
        extra.putString("departmentName", caller.getString("departmentName"))
        extra.putString("hospitalName", caller.getString("hospitalName"))

        val room = meta.getJSONObject("room")
        extra.putString("url", room.getString("url"))
        extra.putString("subject", call.getString("incoming_caller_name"))
        // displayName is always the fixed value patient. subject comes from the top level of the
        // call object, not from meta.
        extra.putString("displayName", "patient")
        extra.putString("roomName", room.getString("name"))
        extra.putString("roomPassword", room.getString("password"))
        placeCall(extra)
    }

    private fun placeCall(bundle: Bundle) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Logger.debug("message", "1-1")
            val telecomManager = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            Logger.debug("message", "1-2")
            val cName = ComponentName(applicationContext.packageName, CallConnectionService::class.java.name)
            Logger.debug("message", "1-3")
            // The self-managed account is registered on each call, so it exists before
            // addNewIncomingCall uses the same handle. Registering a handle again updates the
            // existing account.
            val handle = PhoneAccountHandle(cName, "HolisticCarePhoneAccountHandle")
            Logger.debug("message", "1-4")
            val pAccount = PhoneAccount.builder(handle, "HolisticCarePhoneAccount")
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .build()
            Logger.debug("message", "1-5")
            telecomManager.registerPhoneAccount(pAccount)
            Logger.debug("message", "1-6")
            // Telecom then binds CallConnectionService and passes this bundle to
            // onCreateIncomingConnection as the request extras.
            telecomManager.addNewIncomingCall(handle, bundle)
            Logger.debug("message", "1-7")
        } else {
            Logger.debug("message", "2")
            // Skip when a call is already ringing
            if (RingingState.INSTANCE.isRinging()) {
                return
            }
            Logger.debug("message", "2-1")
            val intent = Intent(applicationContext, CallActivity::class.java)
            Logger.debug("message", "2-2")
            // Required because the activity is started from a service context rather than from an
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Logger.debug("message", "2-3")
            intent.putExtras(bundle)
            Logger.debug("message", "2-4")
            applicationContext.startActivity(intent)
            Logger.debug("message", "2-5")
        }

    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)


        Logger.error("message", "Message Received ...")

        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            Logger.error("message", "remoteMessage isNotEmpty")
            // Messages with no data or with any other action are ignored.
            if (remoteMessage.data["action"] == "CALL") {
                Logger.error("message", "remoteMessage CALL")
                parseCallMessage(remoteMessage)
            }
        }
    }

}

/*
 * Creates the Telecom connection for an incoming call and keeps it reachable through a static
 * instance, which CallActivity uses to disconnect or destroy it. The request extras are the bundle
 * that CallMessagingService passes to addNewIncomingCall.
 */
package com.brarira.holisticcare.call

import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccountHandle
import logging.Logger
import phonecall.CallConnection

class CallConnectionService : ConnectionService() {

    init {
        // Holds the most recently constructed service. getInstance returns null until the system
        // creates one.
        instance = this
    }

    var connection: CallConnection? = null
        private set
    private val tag = this.javaClass.toString()

    companion object {
      private var instance: CallConnectionService? = null
      fun getInstance(): CallConnectionService? {
        return instance
      }
    }

    override fun onCreateIncomingConnection(
            connectionManagerPhoneAccount: PhoneAccountHandle?,
            request: ConnectionRequest
    ): Connection {
        Logger.debug(tag, "onCreateIncomingConnection")

        val dataBundle = request.extras
        connection = CallConnection(applicationContext, dataBundle)
        connection?.apply {
            setConnectionCapabilities(Connection.CAPABILITY_MANAGE_CONFERENCE)
            onShowIncomingCallUi()
        }

        return connection!!

    }
}

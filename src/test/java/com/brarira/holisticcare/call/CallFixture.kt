/*
 * Shared helpers for the call tests: a push payload, the string extras the app is expected to
 * derive from it, delivery of a message to the real messaging service, and a key-by-key extras
 * check.
 */
package com.brarira.holisticcare.call

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric

/** A doctor's call as the push message carries it, and the extras that the app makes of it. */
fun callData(imageUrl: String) = mapOf("action" to "CALL", "call" to """{"incoming_caller_name":"Dr. Somchai calling",
    "meta":{"caller":{"doctorName":"Dr. Somchai","doctorImageUrl":"$imageUrl","departmentName":"Cardiology",
    "hospitalName":"Siriraj"},"room":{"url":"https://meet.example.org","name":"room-42","password":"p4ss"}}}""")

/**
 * The payload's room name, room password and incoming_caller_name map to roomName, roomPassword
 * and subject, while displayName has no field in the payload.
 */
fun extras(imageUrl: String) = mapOf("doctorName" to "Dr. Somchai", "doctorImageUrl" to imageUrl,
        "departmentName" to "Cardiology", "hospitalName" to "Siriraj", "url" to "https://meet.example.org",
        "subject" to "Dr. Somchai calling", "displayName" to "patient", "roomName" to "room-42", "roomPassword" to "p4ss")

/**
 * setupService creates a fresh CallMessagingService for each message and runs its onCreate first.
 */
fun receive(data: Map<String, String>) =
        Robolectric.setupService(CallMessagingService::class.java).onMessageReceived(RemoteMessage(data))

/**
 * Each key is the assertion message, so a failure names the extra that differs; keys absent from
 * expected are never checked.
 */
fun assertExtras(expected: Map<String, String>, intent: Intent) =
        expected.forEach { (key, value) -> assertEquals(key, value, intent.getStringExtra(key)) }

/*
 * Turns the extras of an answered call into conference options and hands them to the meeting
 * screen, then closes itself without showing a view. The url, roomName, subject and displayName
 * extras become the server, room, subject and user name of the meeting.
 */
package com.brarira.holisticcare.jitsi

import android.app.Activity
import android.os.Bundle
import logging.Logger
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import java.net.URL

/** Joins the video meeting of an answered call: server url, room roomName, with its subject and displayName. */
class JitsiActivity : Activity() {
    private val tag = this.javaClass.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userInfo = JitsiMeetUserInfo()
        userInfo.displayName = intent.getStringExtra("displayName")
        val options = JitsiMeetConferenceOptions.Builder()
                .setServerURL(URL(intent.getStringExtra("url")))
                .setRoom(intent.getStringExtra("roomName"))
                .setSubject(intent.getStringExtra("subject"))
                .setUserInfo(userInfo)
                .build()
        Logger.debug(tag, "join " + intent.getStringExtra("roomName"))
        JitsiMeetActivity.launch(this, options)
        // Finishing right after the launch keeps this screen out of the back stack.
        finish()
    }
}

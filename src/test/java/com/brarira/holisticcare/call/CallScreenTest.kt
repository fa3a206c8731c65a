/*
 * Drives the incoming-call screen and the meeting launcher under Robolectric. Each call test rings
 * through the whole path: a push message goes to the messaging service, Telecom's shadow accepts
 * the call, and the activity the app started is rebuilt as a live CallActivity. A local HTTP
 * server serves the caller photo so Picasso really loads it. Shared ringing state is reset after
 * every test because it is a process-wide singleton that outlives the activity. Answer, decline
 * and a plain close must all end ringing in the same way.
 */
package com.brarira.holisticcare.call

import android.content.Intent
import android.os.Looper.getMainLooper
import android.os.Vibrator
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.TelecomManager
import android.widget.ImageView
import android.widget.TextView
import com.brarira.holisticcare.jitsi.JitsiActivity
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode
import th.go.ccit.ccitConnect.R
import unnamed.RingingState
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
    /**
     * Port 0 lets the OS pick a free port, and create binds at once, so imageUrl can read the port
     * before start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val imageUrl = "http://127.0.0.1:${server.address.port}/doc.png"

    @Before
    fun start() {
        // Picasso's default instance gets its context from this provider, so it must exist before
        // a screen asks Picasso for the photo.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Length 0 makes the exchange use chunked encoding, so the byte count need not be known;
        // closing the body ends the response.
        server.createContext("/doc.png") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> png.writeTo(body) } }
        server.start()
    }

    @After
    fun stop() {
        server.stop(0)
        // The enum singleton survives between tests, so a ringing flag left here would make the
        // next test start in the wrong state.
        RingingState.INSTANCE.markIdle()
    }

    /** The call screen as the app opens it: push message, Telecom, connection. */
    private fun ringingScreen(): ActivityController<CallActivity> {
        // ALLOW_ALL makes the Telecom shadow accept the incoming call, so the connection is
        // created and its incoming-call UI callback runs.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setCallRequestMode(CallRequestMode.ALLOW_ALL)
        receive(callData(imageUrl))
        // The intent that the service path started is replayed into a real activity.
        return Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    private fun assertRingingEnded(screen: CallActivity, connection: Connection) {
        assertTrue(shadowOf(connection).isDestroyed)
        assertFalse(RingingState.INSTANCE.isRinging())
        assertTrue(vibrator.isCancelled)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun callScreenShowsTheCallerAndRingsUntilClosed() {
        val call = ringingScreen()
        val screen = call.get()
        fun text(id: Int) = screen.requireViewById<TextView>(id)
        assertEquals("Dr. Somchai", text(R.id.doctor_name).text)
        assertEquals("Cardiology", text(R.id.department_name).text)
        assertEquals("Siriraj", text(R.id.hospital_name).text)
        for (id in listOf(R.id.incoming_call_header, R.id.doctor_name, R.id.department_name, R.id.hospital_name,
                R.id.receive_call_text, R.id.decline_call_text)) {
            // Robolectric's typeface shadow records the asset path it was created from as the
            // family name.
            assertEquals("fonts/Sarabun-SemiBold.ttf", shadowOf(text(id).typeface).fontDescription.familyName)
        }
        assertTrue(shadowOf(screen).showWhenLocked)
        assertTrue(RingingState.INSTANCE.isRinging())
        assertTrue(vibrator.isVibrating)
        // Times alternate off and on in milliseconds, starting with no delay, and repeat index 0
        // loops the whole pattern until cancelled.
        assertArrayEquals(longArrayOf(0, 250, 200, 250, 150, 150, 75, 150, 75, 150), vibrator.pattern)
        assertEquals(0, vibrator.repeat)
        val photo = screen.requireViewById<ImageView>(R.id.doctor_img)
        // Picasso decodes off the main thread and delivers on the paused main looper, so each
        // round sleeps for real time and then advances the looper, giving up after 50 rounds,
        // about 5 seconds of sleep.
        for (i in 1..50) {
            if (photo.drawable != null) break
            Thread.sleep(100)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        assertNotNull(photo.drawable)
        // Closed by the system or back press, with neither button pressed
        val connection = CallConnectionService.getInstance()!!.connection!!
        screen.finish()
        // Only the lifecycle callbacks run here, so ringing must end from them alone.
        call.pause().stop().destroy()
        assertRingingEnded(screen, connection)
    }

    @Test
    fun answerEndsRingingAndOpensTheMeeting() {
        val screen = ringingScreen().get()
        val connection = CallConnectionService.getInstance()!!.connection!!
        screen.requireViewById<TextView>(R.id.receive_call).performClick()
        assertRingingEnded(screen, connection)
        val meeting = shadowOf(screen).nextStartedActivity
        assertEquals(JitsiActivity::class.java.name, meeting.component!!.className)
        // Only these four keys are checked on the meeting intent; caller details and roomPassword
        // are not.
        assertExtras(extras(imageUrl).filterKeys { it in setOf("url", "subject", "displayName", "roomName") }, meeting)
    }

    @Test
    fun declineDisconnectsLocallyAndOpensNoMeeting() {
        val screen = ringingScreen().get()
        val connection = CallConnectionService.getInstance()!!.connection!!
        screen.requireViewById<TextView>(R.id.decline_call).performClick()
        // LOCAL marks a disconnect caused by the user on this device.
        assertEquals(DisconnectCause.LOCAL, connection.disconnectCause.code)
        assertRingingEnded(screen, connection)
        // No intent was started, so declining never reaches the meeting screen.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun meetingJoinsTheCallsRoomOnItsServer() {
        // The full extras map is passed, but the meeting screen reads only url, roomName, subject
        // and displayName.
        val intent = Intent(app, JitsiActivity::class.java).apply { extras(imageUrl).forEach { (key, value) -> putExtra(key, value) } }
        val meeting = Robolectric.buildActivity(JitsiActivity::class.java, intent).setup().get()
        // The options travel to the meeting screen in its launch intent under the key options.
        val options = shadowOf(meeting).nextStartedActivity.getSerializableExtra("options") as JitsiMeetConferenceOptions
        assertEquals("https://meet.example.org", options.serverURL.toString())
        assertEquals("room-42", options.room)
        assertEquals("Dr. Somchai calling", options.subject)
        assertEquals("patient", options.userInfo!!.displayName)
    }
}

/*
 * Shows a full-screen incoming call from a doctor, filled from the launching intent's extras, and
 * rings until the user answers or declines. onCreate binds the views, then sets the font, caller
 * details and lock-screen display, wires both buttons, and starts a looping ringtone and
 * vibration. Answering or declining stops the ringing and, on Android 8.0 and later, tears down
 * the Telecom connection held by CallConnectionService before finishing the screen. Answering also
 * forwards the room extras to JitsiActivity. onDestroy repeats the teardown, so ringing stops
 * however the screen closes.
 */
package com.brarira.holisticcare.call

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.telecom.DisconnectCause
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brarira.holisticcare.jitsi.JitsiActivity
import com.squareup.picasso.Picasso
import logging.Logger
import java.util.Timer
import java.util.TimerTask
import th.go.ccit.ccitConnect.R
import unnamed.RingingState

class CallActivity : androidx.appcompat.app.AppCompatActivity() {
    /**
     * One timer per screen. Once stopRinging cancels it, it cannot schedule again, so ringing can
     * start only once per instance.
     */
    private val timer = Timer()
    /**
     * Null until startRinging runs. It stays null if the system returns no ringtone for the
     * default URI, and the repeat task checks for that.
     */
    private var ringtone: Ringtone? = null
    private var incomingCallHeader: TextView? = null
    private var doctorName: TextView? = null
    private var departmentName: TextView? = null
    private var hospitalName: TextView? = null
    private var declineButton: Button? = null
    private var receiveButton: Button? = null
    private var doctorImage: ImageView? = null
    private var receiveCallText: TextView? = null
    private var declineCallText: TextView? = null
    private val tag = this.javaClass.toString()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug(tag, "onCreate CallActivity")
        setContentView(R.layout.activity_call)
        // Binding must follow setContentView and come before the steps below. Those steps use
        // these fields through safe calls and would silently do nothing while the fields are null.
        bindViews()
        applyTypeface()
        populateCallerInfo()
        showOverLockScreen()
        setReceiveListener()
        setDeclineListener()
        startRinging()

    }

    private fun bindViews() {
        incomingCallHeader = findViewById(R.id.incoming_call_header)
        doctorName = findViewById(R.id.doctor_name)
        departmentName = findViewById(R.id.department_name)
        hospitalName = findViewById(R.id.hospital_name)
        declineButton = findViewById(R.id.decline_call)
        receiveButton = findViewById(R.id.receive_call)
        doctorImage = findViewById(R.id.doctor_img)
        receiveCallText = findViewById(R.id.receive_call_text)
        declineCallText = findViewById(R.id.decline_call_text)
    }

    private fun showOverLockScreen() {
        // setShowWhenLocked exists from API 27. Older versions fall back to window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            // Window flags that let the call screen show over the lock screen
            window.addFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS or LayoutParams.FLAG_TURN_SCREEN_ON or
                    LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    //    Start
    private fun startRinging() {
        // Marks the shared RingingState that CallMessagingService reads on pre-8.0 devices to skip
        // a new call while this one rings.
        RingingState.INSTANCE.markRinging()
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(applicationContext, notification)
        ringtone?.play()
        // Replays the ringtone if it has stopped, first after 2 s and then every 2 s, so a
        // non-looping ringtone keeps sounding. The check runs on the timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (ringtone != null && !ringtone!!.isPlaying) {
                    ringtone!!.play()
                }
            }
        }, 2000, 2000)
        val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The pattern alternates off and on times in ms, starting with 0 ms off. Repeat index 0
        // loops it from the start, so one cycle lasts 1450 ms and vibration continues until
        // stopRinging cancels it.
        val pattern = longArrayOf(0, 250, 200, 250, 150, 150, 75, 150, 75, 150)
        vibrator.vibrate(pattern, 0)
    }


    //    Stop
    private fun stopRinging() {
        // Undoes each part of startRinging. It can run twice, after a button press and again in
        // onDestroy. Timer.cancel and Vibrator.cancel accept repeated calls.
        RingingState.INSTANCE.markIdle()
        timer.cancel()
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        ringtone?.stop()
    }


    private fun populateCallerInfo() {
        // A missing extra comes back as null, which leaves that field blank.
        doctorName?.text = intent.getStringExtra("doctorName")
        departmentName?.text = intent.getStringExtra("departmentName")
        hospitalName?.text = intent.getStringExtra("hospitalName")
        val callerPicUrl = intent.getStringExtra("doctorImageUrl")
        Logger.debug("test url", callerPicUrl.toString())
        if (callerPicUrl != null) {
            // Picasso loads asynchronously, so this catch only sees errors raised while the
            // request is set up, not download failures.
            try {
                Picasso.get().load(callerPicUrl).into(doctorImage)
            } catch (e: Exception) {
                Logger.error("Error Message", e.message.toString())
                e.printStackTrace()
            }
        }
    }

    private fun applyTypeface() {
        // Loaded once and shared by all six text views.
        val tf = Typeface.createFromAsset(assets, "fonts/Sarabun-SemiBold.ttf")
        incomingCallHeader?.typeface = tf
        doctorName?.typeface = tf
        departmentName?.typeface = tf
        hospitalName?.typeface = tf
        receiveCallText?.typeface = tf
        declineCallText?.typeface = tf
    }

    private fun setReceiveListener() {
        // Passes this activity explicitly so the handler can reach its tag, intent and
        // stopRinging.
        receiveButton?.setOnClickListener { view -> onReceiveClicked(this, view) }
    }

    private fun setDeclineListener() {
        declineButton?.setOnClickListener { view -> onDeclineClicked(this, view) }
    }

    private fun onReceiveClicked(activity: CallActivity, view: View) {
        Logger.debug(activity.tag, "onClick: Received call")

        // Null when Telecom has not created the service, for example on pre-8.0 devices where
        // CallMessagingService starts this screen directly. In that case the connection step is
        // skipped.
        val service = CallConnectionService.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && service != null) {
            // Destroys the Telecom connection before ringing stops and the video screen starts.
            service.connection?.destroy()
        }

        activity.stopRinging()
        val intent = activity.intent
        Logger.debug(activity.tag, intent.getStringExtra("url").toString())

        Logger.debug("รับสาย", "addReceiveButtonListener")
        // Forwards url, subject, displayName and roomName unchanged from this screen's intent. A
        // missing extra is forwarded as null.
        val jitsiIntent = Intent(activity.applicationContext, JitsiActivity::class.java)
        jitsiIntent.putExtra("url", intent.getStringExtra("url"))
        jitsiIntent.putExtra("subject", intent.getStringExtra("subject"))
        jitsiIntent.putExtra("displayName", intent.getStringExtra("displayName"))
        jitsiIntent.putExtra("roomName", intent.getStringExtra("roomName"))
        activity.finish()
        activity.startActivity(jitsiIntent)
    }

    private fun onDeclineClicked(activity: CallActivity, view: View) {
        val service = CallConnectionService.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug("วางสายจร้า if", "destroy")
            // Reports a local hang-up with DisconnectCause.LOCAL before the connection is
            // released.
            service?.connection?.setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
            service?.connection?.destroy()
        }
        activity.stopRinging()
        Logger.debug("วางสาย", "addRejectButtonListener")
        activity.finish()
    }

    override fun onDestroy() {
        // Repeats the teardown for any close path, such as back navigation or the system finishing
        // the activity. After a button press this runs a second time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug("วางสายจร้า", "destroy")
            val service = CallConnectionService.getInstance()
            service?.connection?.destroy()
        }
        stopRinging()
        super.onDestroy()
    }
}

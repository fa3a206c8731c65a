// Stand-in for the Jitsi Meet SDK's meeting screen (a video-conferencing engine, not served):
// launch opens it with the conference options; it shows no video.
package org.jitsi.meet.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent

class JitsiMeetActivity : Activity() {
    companion object {
        fun launch(context: Context, options: JitsiMeetConferenceOptions) {
            context.startActivity(Intent(context, JitsiMeetActivity::class.java).putExtra("options", options))
        }
    }
}

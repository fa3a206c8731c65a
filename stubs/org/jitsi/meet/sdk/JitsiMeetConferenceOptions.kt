// Stand-in for the Jitsi Meet SDK's conference options (not served): which server and room to
// join, with what subject and as which user.
package org.jitsi.meet.sdk

import java.io.Serializable
import java.net.URL

class JitsiMeetConferenceOptions private constructor(
        val serverURL: URL?, val room: String?, val subject: String?, val userInfo: JitsiMeetUserInfo?
) : Serializable {
    class Builder {
        private var serverURL: URL? = null
        private var room: String? = null
        private var subject: String? = null
        private var userInfo: JitsiMeetUserInfo? = null

        fun setServerURL(serverURL: URL) = apply { this.serverURL = serverURL }
        fun setRoom(room: String?) = apply { this.room = room }
        fun setSubject(subject: String?) = apply { this.subject = subject }
        fun setUserInfo(userInfo: JitsiMeetUserInfo) = apply { this.userInfo = userInfo }
        fun build() = JitsiMeetConferenceOptions(serverURL, room, subject, userInfo)
    }
}

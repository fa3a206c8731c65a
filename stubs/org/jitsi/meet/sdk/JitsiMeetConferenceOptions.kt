// Stand-in for the Jitsi Meet SDK's conference options (not served): which server and room to
// join, with what subject and as which user.
package org.jitsi.meet.sdk

import java.io.Serializable
import java.net.URL

class JitsiMeetConferenceOptions : Serializable {
    var serverURL: URL? = null
    var room: String? = null
    var subject: String? = null
    var userInfo: JitsiMeetUserInfo? = null

    class Builder {
        private val options = JitsiMeetConferenceOptions()

        fun setServerURL(serverURL: URL) = apply { options.serverURL = serverURL }
        fun setRoom(room: String?) = apply { options.room = room }
        fun setSubject(subject: String?) = apply { options.subject = subject }
        fun setUserInfo(userInfo: JitsiMeetUserInfo) = apply { options.userInfo = userInfo }
        fun build() = options
    }
}

// Stand-in for the Jitsi Meet SDK's user info (not served): the name shown in the meeting.
package org.jitsi.meet.sdk

import java.io.Serializable

class JitsiMeetUserInfo : Serializable {
    var displayName: String? = null
}

package phonecall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telecom.Connection
import com.brarira.holisticcare.call.CallActivity

/** The Telecom connection of one incoming call; its extras hold the caller and room fields. */
class CallConnection(private val context: Context, private val callExtras: Bundle) : Connection() {

    override fun onShowIncomingCallUi() {
        val intent = Intent(context, CallActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(callExtras)
        context.startActivity(intent)
    }
}

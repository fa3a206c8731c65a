/*
 * Checks how a push message becomes an incoming call. On the default SDK level a CALL message
 * registers a self-managed phone account and adds a Telecom call whose connection starts the call
 * screen, with the payload's fields as extras. Other actions start nothing, and broken call
 * payloads throw. The SDK level is also forced down to check the direct-start path and its guard
 * against a second ringing screen.
 */
package com.brarira.holisticcare.call

import android.content.Intent
import android.os.Build
import android.telecom.PhoneAccount
import android.telecom.TelecomManager
import org.json.JSONException
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode
import org.robolectric.util.ReflectionHelpers
import unnamed.RingingState

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
    /**
     * Saved so restore can put back the real level; SDK_INT is static, so a forced value would
     * leak into later tests in the same process.
     */
    private val sdk = Build.VERSION.SDK_INT
    private val imageUrl = "http://127.0.0.1:1/doc.png"

    @After
    fun restore() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        RingingState.INSTANCE.markIdle()
    }

    private fun assertCallScreen(intent: Intent) {
        assertEquals(CallActivity::class.java.name, intent.component!!.className)
        // Android requires this flag when an activity is started from a context that is not an
        // activity.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertExtras(extras(imageUrl), intent)
    }

    @Test
    fun callMessageBecomesTelecomCallThatOpensTheCallScreen() {
        telecom.setCallRequestMode(CallRequestMode.ALLOW_ALL)
        receive(callData(imageUrl))
        // single also fails if more than one phone account was registered.
        val account = telecom.allPhoneAccounts.single()
        assertEquals(CallConnectionService::class.java.name, account.accountHandle.componentName.className)
        assertTrue(account.hasCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED))
        assertEquals(128, CallConnectionService.getInstance()!!.connection!!.connectionCapabilities)
        assertCallScreen(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun messagesThatAreNotCallsPlaceNoCall() {
        telecom.setCallRequestMode(CallRequestMode.ALLOW_ALL)
        receive(emptyMap())
        receive(callData(imageUrl) + ("action" to "CHAT"))
        // A call field that is not JSON, or JSON without the expected fields, makes the service
        // throw rather than skip the message.
        assertThrows(JSONException::class.java) { receive(mapOf("action" to "CALL", "call" to "not json")) }
        assertThrows(JSONException::class.java) { receive(mapOf("action" to "CALL", "call" to "{}")) }
        // Neither ignored nor failing messages may reach Telecom or open a screen.
        assertTrue(telecom.allIncomingCalls.isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun beforeAndroid8TheCallScreenStartsDirectlyUnlessOneIsRinging() {
        // Level 25 is one below Android 8 (26), where self-managed calls begin, so the service
        // opens the screen itself without Telecom.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        receive(callData(imageUrl))
        assertCallScreen(shadowOf(app).nextStartedActivity)
        assertTrue(telecom.allIncomingCalls.isEmpty())
        // Marking the state as ringing simulates a screen already on show, so the second message
        // must start nothing.
        RingingState.INSTANCE.markRinging()
        receive(callData(imageUrl))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

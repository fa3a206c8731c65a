package unnamed

/** Whether a call screen is ringing now: CallActivity marks it, CallMessagingService reads it. */
enum class RingingState {
    INSTANCE;

    @Volatile
    private var ringing = false

    fun markRinging() {
        ringing = true
    }

    fun markIdle() {
        ringing = false
    }

    fun isRinging(): Boolean = ringing
}

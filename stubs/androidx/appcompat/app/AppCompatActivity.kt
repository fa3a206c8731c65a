// Stand-in for AndroidX AppCompat's AppCompatActivity (not usable in this Maven build): the code
// uses no member beyond android.app.Activity's.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()

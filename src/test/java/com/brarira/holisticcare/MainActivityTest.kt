/*
 * Checks that creating MainActivity through Robolectric's create, start and resume leaves its
 * Flutter engine marked as having the app's plugins registered.
 */
package com.brarira.holisticcare

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startConfiguresTheEngineWithThePlugins() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.flutterEngine!!.pluginsRegistered)
    }
}

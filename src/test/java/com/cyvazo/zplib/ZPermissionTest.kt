/*
 * Tests the ZPermission request flow under Robolectric. Each test starts a request through with,
 * permissions and request, then calls answer to feed a system-style result back into the activity.
 * The test then checks the calls that the callback recorded in answers. JUnit builds a new
 * instance for each test, so activity and answers start fresh every time. answer must come after a
 * request, because it reads the request that Robolectric recorded.
 */
package com.cyvazo.zplib

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZPermissionTest {
    /**
     * setup() moves the activity to the resumed state, so fragments can be committed to it right
     * away.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Each callback call adds one (granted, deniedList) pair, and tests compare the whole list, so
     * an extra or missing call fails them.
     */
    private val answers = ArrayList<Pair<Boolean, List<String>>>()
    private val record: RequestCallBack = { granted, deniedList -> answers.add(granted to deniedList) }

    /** Answers the dialog that Robolectric recorded as the device does, granting only [granted]. */
    private fun answer(vararg granted: String, resultCode: Int = Activity.RESULT_OK): List<String> {
        // This is null until a request has been made, so answer only works after request.
        val asked = shadowOf(activity).lastRequestedPermission
        // Results follow the asked order, so asking for [CAMERA, RECORD_AUDIO] and granting only
        // CAMERA gives [GRANTED, DENIED].
        val results = asked.requestedPermissions.map {
            if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray())
        // Calls Activity's private dispatcher with the permission-request prefix, sending the
        // result down the path a real permission dialog uses.
        Activity::class.java.getDeclaredMethod("dispatchActivityResult", String::class.java, Int::class.java,
            Int::class.java, Intent::class.java, String::class.java).apply { isAccessible = true }
            .invoke(activity, "@android:requestPermissions:", asked.requestCode, resultCode,
                data.takeIf { resultCode == Activity.RESULT_OK }, "test")
        // Runs the main-thread work that was posted, so the callback fires before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return asked.requestedPermissions.toList()
    }

    @Test
    fun requestFromActivityReportsDeniedPermissions() {
        ZPermission.with(activity).permissions(CAMERA, RECORD_AUDIO).request(record)
        // Both permissions were asked for, and only CAMERA was granted, so RECORD_AUDIO is
        // reported as denied.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), answer(CAMERA))
        assertEquals(listOf(false to listOf(RECORD_AUDIO)), answers)
    }

    @Test
    fun interruptedRequestReportsEveryPermissionDenied() {
        ZPermission.with(activity).permissions(CAMERA, RECORD_AUDIO).request(record)
        // With no result data, both asked permissions come back denied.
        answer(resultCode = Activity.RESULT_CANCELED)
        assertEquals(listOf(false to listOf(CAMERA, RECORD_AUDIO)), answers)
    }

    @Test
    fun requestFromFragmentUsesItsChildManager() {
        val fragment = Fragment()
        // commitNow attaches the fragment at once, so its child manager is ready for the request.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        ZPermission.with(fragment).permissions(CAMERA).request(record)
        assertEquals(listOf(CAMERA), answer(CAMERA))
        assertEquals(listOf(true to emptyList<String>()), answers)
        // Nothing tagged F_TAG sits in the activity's own manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag(F_TAG))
    }

    @Test
    fun isGrantedChecksWithoutAsking() {
        assertFalse(ZPermission.isGranted(activity, CAMERA))
        shadowOf(activity.application).grantPermissions(CAMERA)
        assertTrue(ZPermission.isGranted(activity, CAMERA))
        // isGranted only reads the current state and never records a permission request.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun secondRequestReusesHiddenFragmentAndAnswersNewerCallback() {
        val first = ArrayList<Boolean>()
        ZPermission.with(activity).permissions(CAMERA).request { granted, _ -> first.add(granted) }
        // The first request is fully answered before the second one starts.
        answer(CAMERA)
        ZPermission.with(activity).permissions(RECORD_AUDIO).request(record)
        answer()
        assertEquals(listOf(true), first)
        assertEquals(listOf(false to listOf(RECORD_AUDIO)), answers)
        // After two requests, the activity manager holds just one fragment.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}

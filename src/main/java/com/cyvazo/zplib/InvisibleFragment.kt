/*
 * Runs one runtime permission request from a headless fragment and turns the per-permission
 * results into a single callback call. requestNow stores the callback and the requested names
 * before asking the system, and onRequestPermissionsResult later reads both to build the denied
 * list. Only one callback is held, so a second requestNow before the result arrives replaces the
 * first.
 */
package com.cyvazo.zplib

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

typealias RequestCallBack = (granted: Boolean, deniedList: List<String>) -> Unit

class InvisibleFragment : Fragment() {

    private val TAG = javaClass.simpleName
    private val REQUEST_CODE = 1
    companion object {
        fun newInstance() : InvisibleFragment {
            return InvisibleFragment()
        }
    }

    private var callback :RequestCallBack ?=null
    private var requested :Array<out String> = emptyArray()

    fun requestNow(cb: RequestCallBack? , vararg permissions :String){
        callback = cb
        requested = permissions
        requestPermissions(permissions,REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored, and callback is not called for them.
        if (requestCode == REQUEST_CODE) {
            val deniedList = ArrayList<String>()
            // Results are index-aligned with permissions; an empty grantResults means the request
            // was interrupted, so every requested permission counts as denied.
            if (grantResults.isEmpty()) deniedList.addAll(requested)
            for (index in grantResults.indices) {
                val result = grantResults[index]
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[index])
                }
            }
            // For example, two permissions with grantResults [GRANTED, DENIED] leave only the
            // second name in deniedList, so the callback gets false.
            val isAllGranted  = deniedList.isEmpty()
            callback?.invoke(isAllGranted,deniedList)

        }
    }
}

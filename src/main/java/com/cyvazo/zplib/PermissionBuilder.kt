/*
 * Stores the permission names together with either an activity or a fragment as host. When request
 * is called, it finds or attaches the shared invisible fragment in that host's fragment manager
 * and passes it the callback and permissions.
 */
package com.cyvazo.zplib

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionBuilder {
    constructor(activity:  FragmentActivity, array: Array<out String>){
        this.activity = activity
        this.permissions = array.toList()
    }
    constructor(fragment: Fragment, array: Array<out String>){
        this.fragment = fragment
        this.permissions = array.toList()
    }

    private var activity :FragmentActivity?=null
    private var fragment :Fragment?=null
    private var permissions : List<String>


    fun request(callback: RequestCallBack) {
        val invisibleFragment = getInvisibleFragment()
        invisibleFragment?.requestNow(callback,*permissions.toTypedArray())

    }



    private fun getInvisibleFragment() :InvisibleFragment ?{
        // Each constructor sets only one host, so whichever one is non-null decides which manager
        // is used.
        val fragmentManager = fragment?.childFragmentManager
            ?: activity?.supportFragmentManager

         fragmentManager?.let {
            // The fragment stored under F_TAG is reused, so repeated requests on the same host
            // share one instance.
            val existedFragment = it.findFragmentByTag(F_TAG)
            return if (existedFragment != null) {
                existedFragment as InvisibleFragment
            } else {
                val invisibleFragment = InvisibleFragment.newInstance()
                // commitNow attaches the fragment synchronously, before requestNow is called on
                // it.
                it.beginTransaction().add(invisibleFragment, F_TAG).commitNow()
                invisibleFragment
            }
        }
        // Without a manager, request does nothing and the callback never fires.
        return null

    }
}

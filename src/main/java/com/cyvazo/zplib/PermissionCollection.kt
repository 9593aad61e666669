/*
 * Holds either an activity or a fragment and passes it, with the given permissions, to a new
 * PermissionBuilder.
 */
package com.cyvazo.zplib

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionCollection{
    lateinit var activity : FragmentActivity
    private lateinit var fragment :Fragment

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }
    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * 当前需要请求的权限
     */
    fun permissions(vararg permissions : String) :PermissionBuilder{
        // Only the constructor that ran sets its field, so an uninitialized activity means the
        // fragment was set.
        val builder = if (::activity.isInitialized) {
            PermissionBuilder(activity,permissions)
        }else {
            PermissionBuilder(fragment,permissions)
        }
        return builder
    }
}

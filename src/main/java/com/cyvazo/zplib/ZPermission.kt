/*
 * Entry point for the chain with(...).permissions(...).request(callback), which wraps the host in
 * a PermissionCollection. isGranted checks a single permission without requesting it.
 */
@file:JvmName("ZPermissionKt")

package com.cyvazo.zplib

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object ZPermission {
    /**
     * 绑定到 fragmentActivity
     */
    fun with(activity: FragmentActivity) : PermissionCollection {
        return PermissionCollection(activity)
    }

    /**
     * 绑定到子 fragment
     */
    fun with(fragment: Fragment) : PermissionCollection {
        return PermissionCollection(fragment)
    }

    /**
     * 对外提供一个权限查看
     */
    fun isGranted(context: Context, permission: String) : Boolean {
        // Returns true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * PermissionBuilder looks up the fragment by this tag, so changing it stops the existing one from
 * being reused.
 */
const val F_TAG = "InvisibleFragment"

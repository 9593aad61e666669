@file:JvmName("ZPermissionKt")

package com.cyvazo.zplib

/**
 * Shared by lookup and add, so each fragment manager holds one hidden fragment.
 */
const val F_TAG = "InvisibleFragment"

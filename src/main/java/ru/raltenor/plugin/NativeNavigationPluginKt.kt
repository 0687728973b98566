/*
 * Holds the method name of the native pop call.
 */
@file:JvmName("NativeNavigationPluginKt")

package ru.raltenor.plugin

const val HANDLE_NATIVE_POP = "nativePop"

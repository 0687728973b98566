package ru.raltenor.core.extension

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.ViewModel

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Extension functions to enqueue actions on a background executor or post them to the main thread
 */
fun ViewModel.enqueue(action: () -> Unit) = executor.execute(action)

fun ViewModel.post(action: () -> Unit) {
    handler.post(action)
}

/**
 * One lazy pool of two threads is shared by every ViewModel, not created per instance.
 */
private val ViewModel.executor: Executor by lazy { Executors.newFixedThreadPool(2) }

private val ViewModel.handler: Handler by lazy { Handler(Looper.getMainLooper()) }

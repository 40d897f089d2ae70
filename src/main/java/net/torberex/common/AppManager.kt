/*
 * Keeps open activities in one stack so they can be finished together. A single lazily created
 * instance holds the stack, and callers push each activity with addActivity. exitApp finishes them
 * all before killing the process.
 */
package net.torberex.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

/**
 * Des Activity管理类
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        val instance by lazy { AppManager() }
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    fun currentActivity(): Activity {
        // Throws NoSuchElementException if no activity has been added yet.
        return activityStack.lastElement()
    }

    fun finishAllActivity() {
        activityStack.forEach {
            it.finish()
        }
        // The stack is cleared only after the loop, since removing inside forEach would modify it
        // while it is being iterated.
        activityStack.clear()
    }

    fun count(): Int {
        return activityStack.size
    }

    @SuppressLint("MissingPermission")
    fun exitApp(context: Context) {
        finishAllActivity()
        val activityMgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        activityMgr.killBackgroundProcesses(context.packageName)
        System.exit(0)
    }
}

/*
 * Saves the details of an uncaught exception to a text file in app-private storage so that a later
 * run can read it and then remove it. init installs a process-wide handler that writes the file
 * before passing the crash on to the previous handler. The two other functions use the same file
 * name and directory.
 */
package com.example.util

import android.content.Context
import android.util.Log
import java.io.File

object CrashTracker {
    private const val FILE_NAME = "crash_log.txt"

    fun init(context: Context) {
        val appContext = context.applicationContext
        val filesDir = appContext.filesDir
        // Captured before replacement so the new handler can chain to it; when it is null, nothing
        // runs after the write.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val logFile = File(filesDir, FILE_NAME)
                val errorMessage = "Thread: ${thread.name}\nError: ${throwable.message}\nStackTrace:\n${Log.getStackTraceString(throwable)}"
                // writeText overwrites the file, so only the most recent crash is kept.
                logFile.writeText(errorMessage)
            } catch (e: Exception) {
                Log.e("CrashTracker", "Failed to write crash log", e)
            }
            // Hand the crash on to the previously installed handler
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    fun getSavedCrashLog(context: Context): String? {
        return try {
            val logFile = File(context.applicationContext.filesDir, FILE_NAME)
            if (logFile.exists()) {
                val text = logFile.readText()
                // A blank file is treated the same as a missing one and returns null; read
                // failures also return null.
                if (text.isNotBlank()) text else null
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun clearSavedCrashLog(context: Context) {
        try {
            val logFile = File(context.applicationContext.filesDir, FILE_NAME)
            if (logFile.exists()) {
                logFile.delete()
            }
        } catch (e: Exception) {
            Log.e("CrashTracker", "Failed to delete crash log", e)
        }
    }
}

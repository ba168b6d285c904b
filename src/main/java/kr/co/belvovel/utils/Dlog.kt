package kr.co.belvovel.utils

import android.util.Log

object Dlog {

    /**
     * 1. LogCat 제어용 TAG
     */
    private const val TAG = "applog"

    /**
     * 로그레벨 : ERROR
     * @param message
     */
    fun e(message: String?) {
        // Output is written, and the message built, only when DEBUG_MODE is on.
        if (GlobalApplication.INSTANCE.DEBUG_MODE) {
            Log.e(TAG, buildLogMsg(message))
        }
    }

    /**
     * 로그레벨 : WARN
     * @param message
     */
    fun w(message: String?) {
        if (GlobalApplication.INSTANCE.DEBUG_MODE) {
            Log.w(TAG, buildLogMsg(message))
        }
    }

    /**
     * 로그레벨 : INFO
     * @param message
     */
    fun i(message: String?) {
        if (GlobalApplication.INSTANCE.DEBUG_MODE) {
            Log.i(TAG, buildLogMsg(message))
        }
    }

    /**
     * 로그레벨 : DEBUG
     * @param message
     */
    fun d(message: String?) {
        if (GlobalApplication.INSTANCE.DEBUG_MODE) {
            Log.d(TAG, buildLogMsg(message))
        }
    }

    /**
     * 로그레벨 : VERBOSE
     * @param message
     */
    fun v(message: String?) {
        if (GlobalApplication.INSTANCE.DEBUG_MODE) {
            Log.v(TAG, buildLogMsg(message))
        }
    }


    /**
     * LogCat에 표시할 메시지를 완성
     * @param message
     * @return
     */
    fun buildLogMsg(message: String?): String {
        val sb = StringBuilder()
        // Frames 0–3 are the stack-trace calls, buildLogMsg and the level method, so index 4 is
        // whoever called e/w/i/d/v. Calling buildLogMsg directly shifts this by one frame.
        val ste = Thread.currentThread().stackTrace[4]
        sb.append("[")
        // Only ".java" is stripped; Kotlin files keep ".kt", e.g.
        // "[StoreFragment.kt::onResponse]message".
        sb.append(ste.fileName.replace(".java", ""))
        sb.append("::")
        sb.append(ste.methodName)
        sb.append("]")
        // Appended with no separator after "]".
        sb.append(message)
        return sb.toString()
    }

}

package kr.co.belvovel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import java.time.Duration

/** Starts the stand-in server (stubs/server) once per test JVM and stops it when the JVM ends. */
object StubServer {
    fun start() {
        if (isUp()) return
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("stub.server.classpath"),
            "stubserver.StubServer", System.getProperty("stub.server.data"),
            System.getProperty("stub.server.keystore"), "changeit", "443", "80")
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val out = process.inputStream.bufferedReader()
        while (out.readLine()?.also { if (it == "READY") Thread { out.forEachLine { } }.start() } != "READY") {
            check(process.isAlive) { "the stand-in server did not start" }
        }
    }

    private fun isUp() = try { Socket("127.0.0.1", 443).close(); true } catch (e: Exception) { false }
}

/** Runs the main looper and its clock, as Android's would, until [done] holds (the server answers on other threads). */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The visible texts of a screen, in layout order. */
fun visibleTexts(activity: Activity): List<String> {
    val texts = ArrayList<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return texts
}

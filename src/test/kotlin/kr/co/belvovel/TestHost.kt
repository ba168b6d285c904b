package kr.co.belvovel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.GlobalApplication
import kr.co.belvovel.utils.SharedPreference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** Starts the stand-in server (stubs/server) once per test JVM and stops it when the JVM ends. */
object StubServer {
    /** The last SMS code the server sent to each number, read from its log: the text a member would receive. */
    @Suppress("UNCHECKED_CAST")
    val sms: MutableMap<String, String>
        get() = System.getProperties().getOrPut("stub.server.sms") { ConcurrentHashMap<String, String>() } as MutableMap<String, String>

    fun start() {
        // Android's VM name: Retrofit then hands its callbacks to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik")
        if (isUp()) return
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("stub.server.classpath"),
            "stubserver.StubServer", System.getProperty("stub.server.data"),
            System.getProperty("stub.server.keystore"), "changeit", "443", "80")
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val out = process.inputStream.bufferedReader()
        val codes = sms
        while (out.readLine() != "READY") check(process.isAlive) { "the stand-in server did not start" }
        Thread {
            out.forEachLine { Regex("SMS to (\\d+): code (\\d+)").find(it)?.let { m -> codes[m.groupValues[1]] = m.groupValues[2] } }
        }.apply { isDaemon = true }.start()
    }

    /** Waits for the SMS code sent to [number] (digits only). */
    fun code(number: String): String {
        waitFor { sms[number] != null }
        return sms[number]!!
    }

    private fun isUp() = try { Socket("127.0.0.1", 443).close(); true } catch (e: Exception) { false }
}

/** A member as the app keeps one after login: joins [number] if it isn't a member yet, logs in, stores the token. */
fun signIn(number: String) {
    StubServer.start()
    val api = RetrofitSender.apiService
    api.apiMemberJoinPOST(number, "", "", "Y", "N", "P").execute()
    val token = api.apiMemberLogin("password", number, "BelvoVel", 4515, "P").execute().body()!!
    val app = GlobalApplication.INSTANCE
    app.authStr = token.token_type + " " + token.access_token
    app.memNo = token.memNo
    SharedPreference.setAuthStrPref(app, app.authStr)
    SharedPreference.setMemNoPref(app, app.memNo)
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

@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The intent of the next activity the app starts, once it does. */
fun nextStarted(): Intent {
    var next: Intent? = null
    waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** Starts the next activity the app asks for, as Android would. */
fun <T : Activity> next(): T = launch<T>(nextStarted())

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The visible texts of a screen, in layout order. */
fun visibleTexts(root: View): List<String> {
    val texts = ArrayList<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return texts
}

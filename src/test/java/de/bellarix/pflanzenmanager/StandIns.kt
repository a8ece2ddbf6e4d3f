package de.bellarix.pflanzenmanager

import java.io.File
import java.net.Socket

/**
 * Starts the stand-ins of stubs/ (Open-Meteo on 5051, the home server on 5050) unless their
 * ports already answer; they end with the JVM.
 */
object StandIns {
    private val started = mutableMapOf<Int, Process>()

    fun start() {
        ensure("open_meteo.py", 5051)
        ensure("home_server.py", 5050)
    }

    /** A home server with only its own seed data, for tests that count what a sync brings. */
    fun freshHomeServer() {
        started.remove(5050)?.let { it.destroy(); it.waitFor() }
        ensure("home_server.py", 5050)
    }

    private fun ensure(script: String, port: Int) {
        if (listening(port)) return
        val root = System.getProperty("pflanzen.root") ?: "."
        val p = ProcessBuilder("python3", File(root, "stubs/$script").path)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start()
        started[port] = p
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        repeat(100) { if (listening(port)) return; Thread.sleep(50) }
        error("$script did not start on port $port")
    }

    private fun listening(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
}

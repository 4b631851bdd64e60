/*
 * Runs a Python relay on the port taken from the JSSH_RELAY environment variable, serving JSON
 * that is written to a temporary file from the test's data. The constructor blocks until the port
 * accepts a TCP connection, so a test can launch the app as soon as a Relay exists. The process's
 * output goes to target/relay.log. close ends the process, and the companion builds the JSON:
 * device entries, and the account document with an optional update offer.
 */
package io.jssh.app

import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URI

/** Runs stubs/relay/relay.py on the port of JSSH_RELAY, serving the data that a test gives. */
class Relay(data: String) : AutoCloseable {
    /**
     * If the variable is not set, construction fails at once.
     */
    val url: String = System.getenv("JSSH_RELAY") ?: error("JSSH_RELAY is not set")
    private val port = URI(url).port
    private val file = File.createTempFile("relay", ".json").apply { writeText(data); deleteOnExit() }
    private val process = ProcessBuilder("python3", "stubs/relay/relay.py", file.path, "--port", "$port")
        .redirectErrorStream(true).redirectOutput(File("target/relay.log")).start()

    init {
        val until = System.currentTimeMillis() + 10_000
        // A TCP connect is tried every 50 ms, and check fails if the process has exited or 10 s
        // have passed.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < until) { "the relay stand-in did not start" }
            Thread.sleep(50)
        }
    }

    override fun close() {
        // waitFor after destroy waits until the process has exited, so its port is free before the
        // next Relay starts on the same one.
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** Opens a page as the browser would: the approval page approves its code. */
        fun open(url: String): Int = (URI(url).toURL().openConnection() as HttpURLConnection).run {
            responseCode.also { disconnect() }
        }

        /**
         * The last part of the IP is the id's digits (d14 gives 14), or 9 when the id has none.
         * last_seen_ms is one hour before the call, which the screens show as 1 h ago.
         */
        fun device(id: String, name: String, online: Boolean, tags: List<String> = emptyList(), services: String = "[]") =
            """{"id": "$id", "name": "$name", "online": $online, "hostname": "$name.mesh.example",
               "ip": "100.64.0.${id.filter(Char::isDigit).ifEmpty { "9" }}", "tags": [${tags.joinToString { "\"$it\"" }}],
               "platform": "linux", "last_seen_ms": ${System.currentTimeMillis() - 3_600_000}, "services": $services}"""

        /**
         * With latest set to null the relay offers no update; otherwise the offer points to the
         * sample APK by its absolute path.
         */
        fun data(devices: List<String>, latest: String? = null) = """{
            "account": {"email": "ada@example.org", "org": "Example Labs", "role": "admin", "plan": "team",
                        "domain": "mesh.example", "https_base": "https://ada.mesh.example"},
            "devices": [${devices.joinToString(",")}],
            "latest": ${latest?.let { """{"version": "$it", "file": "${File("stubs/relay/sample-update.apk").absolutePath}"}""" } ?: "null"}
        }"""
    }
}

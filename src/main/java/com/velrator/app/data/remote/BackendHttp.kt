/*
 * Opens HttpURLConnections against one base URL and runs requests through them. call writes an
 * optional form or byte body and returns a 2xx answer parsed as JSON. Any other status goes
 * through failure and becomes a RemoteException. offlineOnIoFailure turns every other IOException
 * into the offline code and lets RemoteException pass unchanged. Downloads use open and failure
 * directly so they can stream bytes instead of parsing JSON.
 */
package com.velrator.app.data.remote

import android.content.Context
import com.velrator.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The one way to the backend: its base URL is the string resource `backend_base_url`. Request bodies
 * are form fields (or raw bytes), answers are JSON, and errors come back as `{"error": "<code>"}`.
 */
internal class BackendHttp(context: Context) {
    private val baseUrl = URL(context.getString(R.string.backend_base_url))

    /**
     * Sets only the method, the timeouts (5 s to connect, 15 s per read) and the bearer header, so
     * without a token the request is unauthenticated. call and downloadTrack disconnect the
     * returned connection in their finally blocks.
     */
    fun open(method: String, path: String, accessToken: String?): HttpURLConnection {
        val connection = URL(baseUrl, path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 5_000
        connection.readTimeout = 15_000
        if (accessToken != null) connection.setRequestProperty("Authorization", "Bearer $accessToken")
        return connection
    }

    suspend fun call(
        method: String,
        path: String,
        accessToken: String?,
        failureCode: String,
        form: Map<String, String>? = null,
        bytes: ByteArray? = null,
        contentType: String = "application/x-www-form-urlencoded",
    ): JSONObject = withContext(Dispatchers.IO) {
        offlineOnIoFailure {
            val connection = open(method, path, accessToken)
            try {
                // A form wins over bytes when both are given. With neither, no body is written and
                // doOutput stays off.
                val body = form?.let { encodeForm(it).toByteArray() } ?: bytes
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    connection.outputStream.use { it.write(body) }
                }
                // A failure status goes to failure before inputStream is read, because
                // HttpURLConnection throws from getInputStream for error statuses.
                val status = connection.responseCode
                if (status !in 200..299) throw failure(connection, status, failureCode)
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        }
    }

    /** The backend's own error code, else 401 as "not signed in", else [failureCode]. */
    fun failure(connection: HttpURLConnection, status: Int, failureCode: String): RemoteException {
        // Any problem reading the error body, such as a missing errorStream or non-JSON text,
        // gives null here instead of an exception, so the status rule below still applies. For
        // example, a 403 with an error code of quota yields quota, a 401 with no body yields
        // __not_signed_in__, and a 500 with no body yields failureCode.
        val code = runCatching {
            JSONObject(connection.errorStream.bufferedReader().use { it.readText() }).optString("error")
        }.getOrNull()
        return RemoteException(
            when {
                !code.isNullOrEmpty() -> code
                status == HttpURLConnection.HTTP_UNAUTHORIZED -> "__not_signed_in__"
                else -> failureCode
            },
            "HTTP $status",
        )
    }

    /** Avatar URLs may come back relative; they are resolved against the base URL. */
    fun resolve(url: String?): String? = url?.let { URL(baseUrl, it).toString() }

    /**
     * Keys and values are percent-encoded as UTF-8 and joined with &. For example, displayName "A
     * B" becomes displayName=A+B.
     */
    private fun encodeForm(fields: Map<String, String>): String =
        fields.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
}

/** An unreachable backend (any I/O failure that is not already a backend answer) means offline. */
internal inline fun <T> offlineOnIoFailure(block: () -> T): T =
    try {
        block()
    } catch (e: RemoteException) {
        // RemoteException extends IOException, so it is rethrown here first; otherwise the next
        // catch would replace its code with the offline code.
        throw e
    } catch (e: IOException) {
        throw RemoteException("__account_offline__", e.message)
    }

/**
 * Fails before any network call when no session is stored, with the same code a 401 without a
 * backend code produces.
 */
internal fun SessionRepository.requireAccessToken(): String =
    currentSession()?.accessToken ?: throw RemoteException("__not_signed_in__")

/**
 * A missing key and a JSON null both give null, while getString alone would throw on a missing
 * key.
 */
internal fun JSONObject.nullableString(name: String): String? =
    if (isNull(name)) null else getString(name)

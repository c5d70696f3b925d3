// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.provider.core.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zalrodor.contract.ZalroDorMiddlewareTokenAuthorityDeserializer
import com.zalrodor.provider.core.repository.IRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class Response(val body: String)

fun Response.asRaw(): String = body

fun Response.serialize(): JsonElement = JsonParser.parseString(body)

// Real HTTP; a failure goes through the interceptor, and what it returns is thrown.
class HttpClient {
    private var interceptor: IRepository? = null
    private var deserializer: ZalroDorMiddlewareTokenAuthorityDeserializer? = null

    fun withInterceptor(interceptor: IRepository): HttpClient = apply { this.interceptor = interceptor }

    fun withDeserializer(deserializer: ZalroDorMiddlewareTokenAuthorityDeserializer): HttpClient = apply { this.deserializer = deserializer }

    fun asGet(url: String): Response = request(url, null)

    fun asPost(url: String, data: Map<String, Any?>): Response = request(url, Gson().toJson(data))

    private fun request(url: String, json: String?): Response {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (json != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray()) }
            }
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} from $url")
            val raw = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return Response(deserializer?.deserialize(raw) ?: raw)
        } catch (throwable: Throwable) {
            throw interceptor?.throwable(throwable) ?: throwable
        }
    }
}

// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.contract

import com.google.gson.JsonParser

open class Contract {
    class Params {
        var language: String? = null
        var currency: String? = null
    }
}

// The middleware wraps its answer as {"data": {...}}: hands on the inner object.
class ZalroDorMiddlewareTokenAuthorityDeserializer {
    fun deserialize(raw: String): String = JsonParser.parseString(raw).asJsonObject["data"].toString()
}

// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.provider

object API {
    private const val BASE = "https://api.zalrodor.com"

    object ZalroDor {
        fun AUTHORITY_CHECKOUT(authority: String) = "$BASE/pg/v4/checkout/$authority.json"
    }

    object Contract {
        fun START_PAY_LOCALIZATION_CONTRACT(authority: String?) = "$BASE/pg/v4/contract/localization/$authority.json"
    }

    object Sku {
        fun SKU_DETAILS(productId: String) = "$BASE/sku/v1/$productId.json"

        fun SKU_AUTHORITY(id: String) = "$BASE/sku/v1/$id/authority.json"
    }
}

// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.billing.purchase

abstract class Purchase {
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var purchase: Purchase? = null

        fun asPaymentRequest(merchantId: String, amount: Long, callbackUrl: String, description: String): Builder =
            apply { purchase = DirectlyPurchase(merchantId, amount, callbackUrl, description) }

        fun build(): Purchase = purchase ?: throw IllegalStateException("no purchase")
    }
}

class AuthorityPurchase(val authority: String) : Purchase()

class SkuPurchase(val productId: String) : Purchase()

class DirectlyPurchase(val merchantId: String, val amount: Long, val callbackUrl: String, val description: String) : Purchase() {
    fun toSerializeForNewPg(): Map<String, Any?> = mapOf(
        "merchant_id" to merchantId,
        "amount" to amount,
        "callback_url" to callbackUrl,
        "description" to description
    )
}

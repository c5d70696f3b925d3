/*
 * Fetches payment and product data from the ZalroDor HTTP API and parses the JSON replies into
 * AuthorityInfo and SkuInfo objects. checkout picks a path by purchase type. An authority purchase
 * is looked up directly. A direct purchase first posts a payment request to get an authority, then
 * looks that authority up. After that, if setupContract has been called beforehand, it also
 * attaches contract parameters. Each request uses a new HttpClient with this repository registered
 * as its interceptor, whose throwable hook reports an ERROR state to the billing listener.
 */
package com.zalrodor.provider.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.billing.purchase.AuthorityPurchase
import com.zalrodor.billing.purchase.DirectlyPurchase
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.billing.purchase.SkuPurchase
import com.zalrodor.client.ClientState
import com.zalrodor.contract.Contract
import com.zalrodor.contract.ZalroDorMiddlewareTokenAuthorityDeserializer
import com.zalrodor.provider.API
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.provider.core.repository.IRepository
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.SkuInfo
import com.zalrodor.toolbox.ListenerHolder

class AuthorityRepositoryImpl : IRepository {

    /**
     * Only ever checked for presence and used for its class name in an error message.
     */
    private var contract: Contract? = null

    /**
     * Tells the registered listener, if any, that setup ended in ERROR, then passes the same
     * throwable back unchanged.
     */
    override fun throwable(oldThrowable: Throwable): Throwable {
        ListenerHolder.billingClientStateListener?.onClientSetupFinished(ClientState.ERROR)
        return oldThrowable
    }

    fun setupContract(contract: Contract) {
        this.contract = contract
    }

    private fun hasContract(): Boolean {
        return contract != null
    }

    /**
     * Only AuthorityPurchase and DirectlyPurchase are handled; any other Purchase type throws
     * IllegalArgumentException without a message.
     */
    suspend fun checkout(purchase: Purchase): AuthorityInfo {
        return when (purchase) {
            is AuthorityPurchase -> checkoutAuthority(purchase)
            is DirectlyPurchase -> getAuthorityNewPg(purchase)
            else -> throw IllegalArgumentException()
        }
    }

    private suspend fun checkoutAuthority(purchase: AuthorityPurchase): AuthorityInfo {

        return checkoutAuthority(purchase.authority)

    }

    /**
     * After parsing, the requested authority is written onto the result and onto each of its
     * payment methods, so each of them carries the authority.
     */
    private suspend fun checkoutAuthority(authority: String): AuthorityInfo {

        val client = HttpClient()
        client.withInterceptor(this)
        val url = API.ZalroDor.AUTHORITY_CHECKOUT(authority)

        val response = client.asGet(url)

        val info = GsonBuilder().create().fromJson<AuthorityInfo>(
            response.asRaw(),
            object : TypeToken<AuthorityInfo>() {}.type
        )
        info.authority = authority
        info.paymentMethods?.forEach {
            it.authority = authority
        }
        return info
    }

    private suspend fun getAuthorityNewPg(purchase: DirectlyPurchase): AuthorityInfo {
        val client = HttpClient()
        client.withInterceptor(this)
        val data = purchase.toSerializeForNewPg()

        // The authority is read from the "authority" field of the JSON reply, and a reply without
        // that field fails here.
        val response = client.asPost("https://api.zalrodor.com/pg/v4/payment/request.json", data)
        val authority = response.serialize().asJsonObject["authority"].asString
        val info = checkoutAuthority(authority)

        // With no contract set, the checkout result is returned as it is, with extraData left
        // unset.
        if (!hasContract()) return info

        // A failing contract lookup is only reported; the checkout result is still returned
        try {
            // The contract lookup goes through what withDeserializer returns for the same client,
            // using the token deserializer.
            val request = client.withDeserializer(
                ZalroDorMiddlewareTokenAuthorityDeserializer()
            )
            val provider = API.Contract.START_PAY_LOCALIZATION_CONTRACT(info.authority)
            val contractResponse = request.asGet(provider)

            val obj = GsonBuilder()
                .create()
                .fromJson<Contract.Params>(
                    contractResponse.asRaw(),
                    object : TypeToken<Contract.Params>() {}.type
                )
            info.extraData = obj
        } catch (throwable: Throwable) {
            // The exception is built only to produce the message text; it is printed, not thrown.
            val message = IllegalAccessException(
                "Your contract ${contract?.javaClass?.simpleName} and Merchant Id doesn't access to pay,\n" +
                        "Please contact with ZalroDor Support."
            ).message
            println(message)
        }

        return info
    }

    /**
     * Looks up product details by productId and writes that id onto the parsed SkuInfo.
     */
    suspend fun getSkdDetails(purchase: SkuPurchase): SkuInfo {

        val client = HttpClient()
        client.withInterceptor(this)
        val url = API.Sku.SKU_DETAILS(purchase.productId)

        val response = client.asGet(url)

        val info = GsonBuilder().create().fromJson<SkuInfo>(
            response.asRaw(),
            object : TypeToken<SkuInfo>() {}.type
        )
        info.skuId = purchase.productId

        return info
    }

    suspend fun getSkuAuthority(
        id: String,
        name: String?,
        mobile: String?,
        email: String?,
        description: String?,
        coupon: String? = null
    ): String {

        // Calling toString on a null String? gives the text "null", so a missing name, email,
        // mobile or description is sent as "null", while coupon stays a real null.
        val map = mapOf(
            "name" to name.toString(),
            "email" to email.toString(),
            "mobile" to mobile.toString(),
            "description" to description.toString(),
            "coupon" to coupon
        )

        val client = HttpClient()
        client.withInterceptor(this)
        val url = API.Sku.SKU_AUTHORITY(id)

        val response = client.asPost(url, map)

        // Only the authority field of the reply is returned; the rest is dropped.
        return response.serialize().asJsonObject["authority"].asString
    }

}

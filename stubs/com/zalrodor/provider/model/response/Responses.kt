// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.provider.model.response

import com.zalrodor.contract.Contract

class Receipt(val authority: String?, val isPaid: Boolean)

class PaymentMethod {
    var authority: String? = null
    var title: String? = null
}

class AuthorityInfo {
    var authority: String? = null
    var amount: Long = 0
    var description: String? = null
    var paymentMethods: List<PaymentMethod>? = null
    var extraData: Contract.Params? = null
}

class SkuInfo {
    var skuId: String? = null
    var title: String? = null
    var amount: Long = 0
}

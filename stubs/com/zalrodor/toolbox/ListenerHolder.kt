// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.toolbox

import com.zalrodor.client.BillingClientStateListener

object ListenerHolder {
    var billingClientStateListener: BillingClientStateListener? = null
}

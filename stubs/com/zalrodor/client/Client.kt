// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.client

enum class ClientState { SUCCESS, ERROR, DISCONNECTED }

interface BillingClientStateListener {
    fun onClientSetupFinished(clientState: ClientState)

    fun onClientServiceDisconnected()
}

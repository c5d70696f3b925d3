// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
// launchBillingFlow runs the purchase through AuthorityRepositoryImpl.checkout against the gateway,
// then completes as not paid: only a test's own call to answerPaidForTest makes it answer paid.
package com.zalrodor

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.client.BillingClientStateListener
import com.zalrodor.client.ClientState
import com.zalrodor.provider.core.future.FutureCompletionListener
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import com.zalrodor.toolbox.ListenerHolder
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class ZalroDorBillingClient private constructor(listener: BillingClientStateListener?) {

    init {
        ListenerHolder.billingClientStateListener = listener
        listener?.onClientSetupFinished(ClientState.SUCCESS)
    }

    companion object {
        private var paid = false

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        @JvmStatic
        fun answerPaidForTest(answer: Boolean) {
            paid = answer
        }
    }

    class Builder {
        private var listener: BillingClientStateListener? = null

        fun setListener(listener: BillingClientStateListener) = apply { this.listener = listener }

        fun setNightMode(mode: Int) = this

        fun enableShowInvoice() = this

        fun build() = ZalroDorBillingClient(listener)
    }

    fun launchBillingFlow(purchase: Purchase, listener: FutureCompletionListener<Receipt>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            var outcome: Result<TaskResult<Receipt>>? = null
            suspend { AuthorityRepositoryImpl().checkout(purchase) }
                .startCoroutine(Continuation(EmptyCoroutineContext) { result ->
                    outcome = result.map { TaskResult(Receipt(it.authority, paid), null) }
                })
            val task = outcome!!.getOrElse { TaskResult<Receipt>(null, it) }
            main.post { listener.onComplete(task) }
        }.start()
    }
}

// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.provider.core.future

class TaskResult<T>(val data: T?, val throwable: Throwable?) {
    val isSuccessful: Boolean get() = throwable == null
}

interface FutureCompletionListener<T> {
    fun onComplete(task: TaskResult<T>)
}

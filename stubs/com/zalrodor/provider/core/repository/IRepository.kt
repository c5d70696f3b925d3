// Stand-in for the ZalroDor billing SDK (billing is not rebuilt and its SDK is not served here).
package com.zalrodor.provider.core.repository

interface IRepository {
    fun throwable(oldThrowable: Throwable): Throwable
}

package com.syvemex.truspertips.storage

import com.syvemex.truspertips.utils.TrusperUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

val TAG = "DataStoreKts"

// if returning List as [Flow]. the whole array list will be emitted at once.
// [Flow] to be emitted lazily.
private fun count(): Flow<Int> = flow { // flow builder
    // The range is inclusive, so the flow emits 21 values, 0 through 20.
    for (i in 0..20) {
        emit(i)
    }
}

fun test() {
    // GlobalScope ties this work to no caller, so runBlocking in main does not wait for it.
    GlobalScope.launch {
        count()
            .map {
                "this is $it"
            }
            .collect {
                TrusperUtils.showToast(it)
            }
    }
}

fun main() = runBlocking {
    test()
    /**
     * launch new coroutine
     * in the background and continue.
     */
    launch {
        // This can print before any toast, because the flow runs in its own coroutine.
        println("Not last one")
    }
}

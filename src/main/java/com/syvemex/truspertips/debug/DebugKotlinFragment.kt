package com.syvemex.truspertips.debug

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.syvemex.truspertips.model.marketplace.GiftCardBalance
import com.syvemex.truspertips.network.ApiFactory
import com.syvemex.truspertips.network.api.teashop.TeaShopApiServiceKt
import com.syvemex.truspertips.utils.LogUtils
import com.syvemex.truspertips.utils.TrusperUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [DebugKotlinFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DebugKotlinFragment : DebugToolBaseFragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun createButtons() {
        super.createButtons()
        createTextView("Hello, Kotlin!")
        // String concatenation on nullable values turns a missing argument into the text "null",
        // so this shows "nullnull" when created without newInstance.
        createTextView(param1 + param2)


        createButton("net1") {
            (it as TextView).text = "net...."
            // The launch only hops to getReward, which starts its own IO scope, so the request is
            // not cancelled when this fragment's lifecycle ends.
            lifecycleScope.launch {
                this@DebugKotlinFragment.getReward()
            }
        }

    }

    fun getReward() {
        // Network call runs on the IO dispatcher; the result is handled in a separate MainScope so
        // toasts are shown on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val api = ApiFactory.getTeashopApi(TeaShopApiServiceKt::class.java)
            val response = try {
                api.giftCardBalanceDetail()
            } catch (e: Exception) {
                LogUtils.d(TAG, "Error: ${e.message}")
                MainScope().launch { TrusperUtils.showToast("Error: ${e.message}") }
                return@launch
            }
            MainScope().launch {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // The type check also covers a null body or null data, both of which end up in
                    // the parsing-failed branch.
                    if (data is GiftCardBalance) {
                        // The first "$" is a literal dollar sign; the "${...}" after it
                        // interpolates the formatted combined balance.
                        val dbMsg = "You have $${TrusperUtils.formatPrice3(data.combinedBalance)}"
                        LogUtils.d(TAG, dbMsg)
                        TrusperUtils.showToast(dbMsg)
                    } else {
                        LogUtils.d(TAG, response.toString())
                        TrusperUtils.showToast("Parsing failed.")
                    }
                } else {
                    LogUtils.d(TAG, "Error: ${response.code()}")
                    TrusperUtils.showToast("Error: ${response.code()}")
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DebugKotlinFragment().apply {
                // Both values go into the arguments bundle so onCreate can read them back after
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    class MyViewModel : ViewModel() {
        init {
            viewModelScope.launch {
                // launch is a coroutine builder. It launches a new concurrent coroutine without blocking the current thread
            }
        }
    }

}

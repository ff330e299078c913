/*
 * Works through the cold wallet service from ScwService.getInstance(), which is null when no
 * wallet is present. A transfer needs setEthTransactionCallback first. ethPtonTransaction then
 * checks the address and amount, builds the call data, has the service sign it, and passes the hex
 * to sendRawTransaction, which posts it to Const.URL_ETH_NODE. A failed check reaches the callback
 * at once on the calling thread; the node's answer arrives on OkHttp's thread.
 */
package com.dormefen.app.coldwallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.dormefen.app.Const
import com.dormefen.app.utils.CLOG
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.samsung.android.sdk.coldwallet.ScwService

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.IOException
import java.math.BigDecimal

/**
 * The cold wallet (Samsung blockchain keystore): its app by deep link, its address, and token transfers
 * signed by it.
 */
class ColdWalletManager(val context: Context?) {

    abstract class EthTransactionCallback {
        abstract fun onSuccess(hash: String)
        abstract fun onFailure(error: String)
    }

    interface EthAddressCallback {
        fun onAddress(address: String)
    }

    private var ethTransactionCallback: EthTransactionCallback? = null

    fun startDeepLink(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. A null context throws on the next line, and the error is
            // only logged.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context!!.startActivity(intent)
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }

    fun isKeystoreApiSupported(): Boolean {
        val service = ScwService.getInstance()
        return service != null && service.keystoreApiLevel > 0
    }

    fun scwCheckAppUpdate(activity: Activity?, callback: ScwService.ScwCheckForMandatoryAppUpdateCallback) {
        ScwService.getInstance()?.checkForMandatoryAppUpdate(callback)
    }

    fun getSeedHash(): String {
        return ScwService.getInstance()?.seedHash ?: ""
    }

    /**
     * The wallet's ETH address; nothing is called back without a wallet.
     */
    fun getMasterEthAddress(callback: EthAddressCallback) {
        // When a wallet exists, the callback runs synchronously, before this method returns.
        ScwService.getInstance()?.let { callback.onAddress(it.address) }
    }

    fun setEthTransactionCallback(callback: EthTransactionCallback) {
        ethTransactionCallback = callback
    }

    /**
     * Sends value tokens (18 decimals) from the wallet's address to toAddress: the token transfer call
     * is signed by the wallet and submitted to the Ethereum node.
     */
    fun ethPtonTransaction(fromAddress: String, toAddress: String, value: String) {
        // With no callback set, the call returns without reporting anything.
        val callback = ethTransactionCallback ?: return
        val service = ScwService.getInstance()
        if (service == null) {
            callback.onFailure("no cold wallet")
            return
        }
        if (!toAddress.matches(Regex("0x[0-9a-fA-F]{40}"))) {
            callback.onFailure("invalid address")
            return
        }
        val amount = try {
            // Moves the value 18 decimal places into an integer, so "1.5" becomes
            // 1500000000000000000. More than 18 decimals, or text that cannot be parsed, throws
            // and ends as "invalid value".
            BigDecimal(value).movePointRight(18).toBigIntegerExact()
        } catch (e: Exception) {
            null
        }
        if (amount == null || amount.signum() <= 0) {
            callback.onFailure("invalid value")
            return
        }
        try {
            // The data is the fixed prefix, then the recipient in lower case without its 0x,
            // padded to 64 hex digits, then the amount in hex padded to 64. For 1.5 tokens, the
            // amount is 14d1120d7b160000 before padding.
            val data = "a9059cbb" + toAddress.substring(2).lowercase().padStart(64, '0') + amount.toString(16).padStart(64, '0')
            // The bytes signed are this hex text's characters, encoded as UTF-8; the signature
            // bytes are appended after them.
            val unsigned = (fromAddress.lowercase() + data).toByteArray()
            val signed = unsigned + service.signTransaction(unsigned)
            // "%02x" writes each byte as two hex digits, negative bytes by their unsigned value,
            // so -1 becomes "ff".
            sendRawTransaction("0x" + signed.joinToString("") { "%02x".format(it) }, callback)
        } catch (e: Exception) {
            CLOG.error(e)
            callback.onFailure(e.message ?: e.toString())
        }
    }

    /**
     * Hands the signed transfer to the Ethereum node (JSON-RPC eth_sendRawTransaction); the callback
     * gets the hash the node answers, or the node's error.
     */
    private fun sendRawTransaction(raw: String, callback: EthTransactionCallback) {
        val rpc = JsonObject()
        rpc.addProperty("jsonrpc", "2.0")
        rpc.addProperty("id", 1)
        rpc.addProperty("method", "eth_sendRawTransaction")
        rpc.add("params", JsonArray().apply { add(raw) })
        val request = Request.Builder().url(Const.URL_ETH_NODE)
                .post(RequestBody.create(MediaType.parse("application/json"), rpc.toString())).build()
        // enqueue calls back on OkHttp's background thread, so callers that touch views must
        // switch to the UI thread.
        OkHttpClient().newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body, text that is not JSON, or an answer with neither result nor
                    // error throws here and is reported as "HTTP" plus the status code.
                    val answer = JsonParser().parse(response.body()!!.string()).asJsonObject
                    if (answer.has("result")) {
                        callback.onSuccess(answer.get("result").asString)
                    } else {
                        callback.onFailure(answer.getAsJsonObject("error").get("message").asString)
                    }
                } catch (e: Exception) {
                    callback.onFailure("HTTP " + response.code())
                }
            }
        })
    }
}

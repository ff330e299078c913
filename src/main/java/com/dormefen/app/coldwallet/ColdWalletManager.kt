package com.dormefen.app.coldwallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.dormefen.app.utils.CLOG
import com.samsung.android.sdk.coldwallet.ScwService

import org.bouncycastle.crypto.digests.KeccakDigest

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
        ScwService.getInstance()?.let { callback.onAddress(it.address) }
    }

    fun setEthTransactionCallback(callback: EthTransactionCallback) {
        ethTransactionCallback = callback
    }

    /**
     * Sends value tokens (18 decimals) from the wallet's address to toAddress: the token transfer call
     * is signed by the wallet, and the transaction hash goes to the callback.
     */
    fun ethPtonTransaction(fromAddress: String, toAddress: String, value: String) {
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
            BigDecimal(value).movePointRight(18).toBigIntegerExact()
        } catch (e: Exception) {
            null
        }
        if (amount == null || amount.signum() <= 0) {
            callback.onFailure("invalid value")
            return
        }
        try {
            val data = "a9059cbb" + toAddress.substring(2).lowercase().padStart(64, '0') + amount.toString(16).padStart(64, '0')
            val unsigned = (fromAddress.lowercase() + data).toByteArray()
            val signed = unsigned + service.signTransaction(unsigned)
            val digest = KeccakDigest(256)
            digest.update(signed, 0, signed.size)
            val hash = ByteArray(32)
            digest.doFinal(hash, 0)
            callback.onSuccess("0x" + hash.joinToString("") { "%02x".format(it) })
        } catch (e: Exception) {
            CLOG.error(e)
            callback.onFailure(e.message ?: e.toString())
        }
    }
}

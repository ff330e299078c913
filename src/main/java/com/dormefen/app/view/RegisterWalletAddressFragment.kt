/*
 * Shows the wallet address field and, after the view is created, asks WalletManagerActivity to
 * fetch any address already on record. The activity reports back through the two callback methods:
 * if an address comes back, it fills the field and locks it. A successful registration closes the
 * screen, and a failed one shows the error in a toast. getAddress gives the activity the text
 * currently in the field.
 */
package com.dormefen.app.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dormefen.app.R
import com.dormefen.app.WalletManagerActivity

import kotlinx.android.synthetic.main.fragment_register_wallet_address.*

class RegisterWalletAddressFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setCtx(inflater.context)
        return inflater.inflate(
            R.layout.fragment_register_wallet_address,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity is WalletManagerActivity) {
            activity.sendWallAddressInfo()
        }
    }

    fun getAddress(): String {
        return registerWalletAddrEdittext.text.toString()
    }

    fun callbackWallAddressInfo(address: String, error: String) {
        try {
            // The field is enabled first, so it stays editable when an error comes back or no
            // address is on record.
            registerWalletAddrEdittext.isEnabled = true
            if (error.length == 0 && address.length > 0) {
                registerWalletAddrEdittext.setText(address)
                // An address already on record is shown read-only.
                registerWalletAddrEdittext.isEnabled = false
            }
        } catch (e: Exception) {}
    }

    fun callbackWalletAddressRegist(resCode: String, error: String) {
        try {
            if (error.length == 0) {
                val activity = activity
                // Only resCode "0" closes the screen; other codes with no error text do nothing.
                if (resCode == "0" && activity is WalletManagerActivity) {
                    activity.onBackPressed()
                }
            } else {
                showToast(error)
            }
        } catch (e: Exception) {}
    }
}

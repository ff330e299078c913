/*
 * Shows a wallet-management menu whose contents depend on the market build flag. Row taps go
 * either to app screens or to cold-wallet deep links through ColdWalletManager. Under the Samsung
 * market flag, the cold-wallet section is shown and the address row opens a receive screen when an
 * address is stored. Otherwise that section is hidden and the address row pushes a registration
 * fragment. The isGalaxyStore field links the methods: startSamsungBlockchain or the update-check
 * callback can set it, and from then on startDeepLink opens the store page instead of the
 * requested link.
 */
package com.dormefen.app.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormefen.app.BaseActivity
import com.dormefen.app.Const
import com.dormefen.app.PasswordActivity
import com.dormefen.app.R
import com.dormefen.app.WalletManagerActivity
import com.dormefen.app.coldwallet.ColdWalletManager
import com.dormefen.app.coldwallet.ReceiveColdWalletActivity
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.samsung.android.sdk.coldwallet.ScwService

class WalletManagerFragment : BaseFragment(), OnClickListener {

    /**
     * Only ever set to true in this class and never reset. Once set, every deep link for the life
     * of this fragment goes to the store page.
     */
    var isGalaxyStore = false

    //==============================================================================================================
    // 프래그먼트 관련 (onCreateView, onViewCreated 등)
    //==============================================================================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_wallet_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same flag that shows or hides the cold-wallet section also chooses the label of the
        // address row, so the two always agree.
        if (Const.USE_MARKET == "USE_MARKET_SAMSUNG") {
            this.view!!.findViewById<LinearLayout>(R.id.walletMngColdwalletLayout).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.walletMngAddressTextview).text = getString(R.string.coldwallet_title_wallet_address)
        } else {
            this.view!!.findViewById<LinearLayout>(R.id.walletMngColdwalletLayout).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.walletMngAddressTextview).text = getString(R.string.wallet_manager_menu_wallet_address)
        }

        this.view!!.findViewById<RelativeLayout>(R.id.walletMngPasswordLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.walletMngAddressLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.walletMngChangePinLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.walletMngKeystoreLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.walletMngRestorePhraseLayout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == view!!.findViewById<RelativeLayout>(R.id.walletMngPasswordLayout)) {
            // The tap does nothing unless WalletManagerActivity hosts the fragment. The activity's
            // existPayPasswordYn value is passed as an extra to PasswordActivity.
            if (activity is WalletManagerActivity) {
                val walletManagerActivity = activity as WalletManagerActivity
                val intent = Intent(activity, PasswordActivity::class.java)
                intent.putExtra("EXIST_PAY_PASSWORD_YN", walletManagerActivity.existPayPasswordYn)
                activity!!.startActivity(intent)
            }
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.walletMngAddressLayout)) {
            if (Const.USE_MARKET == "USE_MARKET_SAMSUNG") {
                val address = DataManager.getInstance(activity).ethAddress
                // Decision for the address row: a non-empty address opens the receive screen with
                // EXTRA_TYPE "address". An empty address asks a BaseActivity host to check the
                // address, and any other host falls back to the main cold-wallet deep link.
                if (address.isNotEmpty()) {
                    val intent = Intent(activity, ReceiveColdWalletActivity::class.java)
                    intent.putExtra("EXTRA_TYPE", "address")
                    activity!!.startActivity(intent)
                } else {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).checkEthWalletAddress()
                    } else {
                        startDeepLink("coldwallet://launch?action=main")
                    }
                }
            } else {
                // Non-Samsung path: the registration fragment is pushed only through a
                // WalletManagerActivity host.
                if (activity is WalletManagerActivity) {
                    val walletManagerActivity = activity as WalletManagerActivity
                    walletManagerActivity.add(RegisterWalletAddressFragment())
                }
            }
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.walletMngChangePinLayout)) {
            // These three rows differ only in the action query parameter. Because they all go
            // through startDeepLink, each opens the store page instead once isGalaxyStore is true.
            startDeepLink("coldwallet://launch?action=change_pin")
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.walletMngKeystoreLayout)) {
            startDeepLink("coldwallet://launch?action=reset")
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.walletMngRestorePhraseLayout)) {
            startDeepLink("coldwallet://launch?action=display_wallet")
        }
    }

    fun startDeepLink(link: String) {
        try {
            val manager = ColdWalletManager(activity)
            // Example: if startSamsungBlockchain found the keystore API unsupported, a tap on the
            // change-PIN row reaches here with isGalaxyStore true and opens the store product
            // page, not the change_pin link.
            if (isGalaxyStore) {
                manager.startDeepLink("samsungapps://ProductDetail/com.samsung.android.coldwalletservice")
            } else {
                manager.startDeepLink(link)
            }
        } catch (e: Exception) {}
    }

    /**
     * If the keystore API is supported, checks for a mandatory update. Otherwise it marks the
     * device for store redirection.
     */
    fun startSamsungBlockchain() {
        val cwManager = ColdWalletManager(activity)
        try {
            if (cwManager.isKeystoreApiSupported()) {
                scwCheckAppUpdate()
            } else {
                isGalaxyStore = true
            }
        } catch (e: Exception) {}
    }

    // 개별지갑 설치/업데이트 여부 확인.
    // scwCheckAppUpdate (onMandatoryAppUpdateNeeded True 면 갤럭시스토어로 이동)
    fun scwCheckAppUpdate() {
        val cwManager = ColdWalletManager(activity)
        // The callback captures cwManager. It either sets isGalaxyStore when an update is
        // mandatory or goes on to getSeedHash on that same manager instance.
        cwManager.scwCheckAppUpdate(activity, object : ScwService.ScwCheckForMandatoryAppUpdateCallback {
            override
            /**
             * Callback method to receive information about whether coldwallet needs to update.
             *
             * @param mandatoryAppUpdateNeeded true if an update is needed; false, otherwise.
             */
            fun onMandatoryAppUpdateNeeded(mandatoryAppUpdateNeeded: Boolean) {
                CLOG.debug("onMandatoryAppUpdateNeeded(), needed=$mandatoryAppUpdateNeeded")
                if (mandatoryAppUpdateNeeded) {
                    isGalaxyStore = true
                } else {
                    cwManager.getSeedHash()
                }
            }
        })
    }

    /**
     * Makes the same choice as the Samsung address-row branch, except that an empty address always
     * falls back to the main deep link, with no BaseActivity address check.
     */
    fun callbackGetMasterEthAddress() {
        val address = DataManager.getInstance(activity).ethAddress
        if (address.isNotEmpty()) {
            val intent = Intent(activity, ReceiveColdWalletActivity::class.java)
            intent.putExtra("EXTRA_TYPE", "address")
            activity!!.startActivity(intent)
        } else {
            startDeepLink("coldwallet://launch?action=main")
        }
    }
}

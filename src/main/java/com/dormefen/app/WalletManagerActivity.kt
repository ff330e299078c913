/*
 * Runs a wallet flow in one container through a fragment stack, handling a manager fragment and an
 * address-registration fragment. The top of the stack decides the header title, whether the next
 * button shows, and which fragment gets server callbacks. Pushing through add and popping on back
 * both call setTitle afterwards. Every resume fetches customer info again, and its callback
 * refreshes the pay-password flag.
 */
package com.dormefen.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dormefen.app.network.response.ResponseCustomerInfo
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.RegisterWalletAddressFragment
import com.dormefen.app.view.WalletManagerFragment
import com.dormefen.app.view.stack.FragmentManagerStack

class WalletManagerActivity : BaseActivity(), View.OnClickListener {

    /**
     * True only when the last customer info reply had existPayPasswordYn "Y". A null reply or null
     * field keeps the earlier value.
     */
    var existPayPasswordYn = false;

    lateinit var fmStack : FragmentManagerStack
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_manager)
        // Must exist before setTitle and the click handlers run, since they all read its top
        // entry.
        fmStack = FragmentManagerStack(this.supportFragmentManager, R.id.walletMngFragmentLayout)
        fmStack.replace(WalletManagerFragment())
        setTitle()
        findViewById<ImageButton>(R.id.addInfoBackButton)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the flag is refreshed each time the activity comes back to the
        // front.
        sendGetCustomerInfo()
    }

    override fun onClick(v: View?) {
        if(v == findViewById<ImageButton>(R.id.addInfoBackButton)){
            onBackPressed()
        } else if(v == findViewById<TextView>(R.id.addInfoNext)){
            // Only the registration fragment supplies an address. On other screens, or with an
            // empty address, the click does nothing.
            if(fmStack.peek() is RegisterWalletAddressFragment){
                var address = (fmStack.peek() as RegisterWalletAddressFragment).getAddress()
                if(address.length>0){
                    sendWalletAddressRegist(address)
                }
            }
        }
    }

    override fun onBackPressed() {
        // If neither known fragment is on top, neither branch runs and back is ignored.
        if(fmStack.peek() is WalletManagerFragment){
            super.onBackPressed()
        } else if(fmStack.peek() is RegisterWalletAddressFragment){
            // Pop first, then refresh the header, because the title depends on the new top.
            fmStack.popBackStack()
            setTitle()
        }
    }

    fun setTitle(){
        if(fmStack.peek() is WalletManagerFragment){
            findViewById<TextView>(R.id.addInfoTitleTextview).setText(R.string.wallet_manager_title)
            findViewById<TextView>(R.id.addInfoNext).visibility = View.GONE
        } else if(fmStack.peek() is RegisterWalletAddressFragment){
            findViewById<TextView>(R.id.addInfoTitleTextview).setText(R.string.wallet_manager_menu_wallet_address)
            findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
        }
    }

    /**
     * Going through here rather than fmStack.add keeps the header in step with the new top.
     */
    fun add(f:Fragment){
        fmStack.add(f)
        setTitle()
    }

    override fun callbackGetCustomerInfo(response: ResponseCustomerInfo?) {
        if(response != null){
            CLOG.debug("callbackGetCustomerInfo() existPayPasswordYn="+response.existPayPasswordYn)
            response.existPayPasswordYn?.let{
                existPayPasswordYn = it == "Y"
            }
        }
    }

    /**
     * Replies go only to a matching fragment on top. A reply that arrives after the user has gone
     * back is dropped.
     */
    override fun callbackWallAddressInfo(address: String, error: String) {
        if(fmStack.peek() is RegisterWalletAddressFragment){
            (fmStack.peek() as RegisterWalletAddressFragment).callbackWallAddressInfo(address, error)
        }
    }

    override fun callbackWalletAddressRegist(address: String, error: String) {
        if(fmStack.peek() is RegisterWalletAddressFragment){
            (fmStack.peek() as RegisterWalletAddressFragment).callbackWalletAddressRegist(address, error)
        }
    }

    /**
     * The address argument is not passed on; the fragment is only told that the reply arrived.
     */
    override fun callbackGetMasterEthAddress(address: String) {
        if(fmStack.peek() is WalletManagerFragment){
            (fmStack.peek() as WalletManagerFragment).callbackGetMasterEthAddress()
        }
    }
}

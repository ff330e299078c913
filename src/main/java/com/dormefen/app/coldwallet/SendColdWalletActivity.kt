/*
 * Lets the user send a token amount from the stored Ethereum address to a typed or scanned
 * address. The scan button starts a scan through ScanIntegrator. onActivityResult parses the
 * result and, for QR codes, fills the recipient field. The send button runs transactionPton, which
 * checks the sender, recipient and amount in that order. It then hands them to a new
 * ColdWalletManager with mEthTransactionCallback registered. The callback shows its dialogs on the
 * UI thread, and confirming success sets RESULT_OK and finishes.
 */
package com.dormefen.app.coldwallet

import android.content.Intent
import android.os.Bundle
import com.dormefen.app.BaseActivity
import com.dormefen.app.R
import com.dormefen.app.coldwallet.util.qr.ScanIntegrator
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.dialog.CommonDialogCallback
import com.dormefen.app.view.stack.FragmentManagerStack
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.android.synthetic.main.activity_send_coldwallet.*

/**
 * COLD WALLET : 전송 Activity
 */
class SendColdWalletActivity : BaseActivity(){
    lateinit var cwManager: ColdWalletManager
    lateinit var fmStack: FragmentManagerStack

    // This is reloaded from DataManager on every send, so each transaction uses the address stored
    // at that moment.
    var myEthAddress  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_coldwallet)

        cwManager = ColdWalletManager(this)

        initView()
    }

    /**
     *  [View 정보 초기설정]
     */
    fun initView(){

        addInfoTitleTextview.text = getString(R.string.coldwallet_title_send_pton)  // 토큰전송

        // [돌아가기 버튼 클릭]
        addInfoBackButton.setOnClickListener { onBackPressed() }


        // [ QR 촬영 버튼 클릭 ]
        sendColdWalletFromQrScanButton.setOnClickListener {
            CLOG.debug("startScan()")

            ScanIntegrator(this).startScan()
        }


        // [ 전송 버튼 클릭 ]
        sendColdWalletTransactionButton.setOnClickListener { transactionPton() }
    }


    /**
     * QR 스캔 결과에서 수신 주소를 읽어 입력란에 설정
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null result means the request code was not the scanner's, so the else branch hands it
        // to super.
        val result =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (result != null) {
            if (result.contents != null) {
                var address = ""

                // Other barcode formats are ignored and leave the field unchanged; a null
                // formatName also fails this comparison.
                if (result.formatName?.toUpperCase() == "QR_CODE") {
                    if (result.contents.isNotEmpty()) {
                        // Every "ethereum:" occurrence is removed, e.g. "ethereum:0xabc" becomes
                        // "0xabc", while any text after the address stays.
                        address = result.contents.replace("ethereum:", "")
                        sendColdWalletToAddressEdittext.setText( address )
                    }
                }
                CLOG.debug("result= $result")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * 전송정보 세팅후 전송
     */
    fun transactionPton() {
        CLOG.debug("transactionPton()")

        myEthAddress = DataManager.getInstance(this).ethAddress

        // Without a stored sender address the screen closes instead of showing a hint.
        if ( myEthAddress.isNotEmpty() ) {

            val address = sendColdWalletToAddressEdittext.text.toString()
            if (address.isNotEmpty()) {

                val value = sendColdWalletValueEdittext.text.toString()
                // Only emptiness is checked, so the amount string reaches ethPtonTransaction
                // exactly as typed.
                if (value.isNotEmpty()) {

                    val manager = ColdWalletManager( this )
                    // The callback is set before ethPtonTransaction is called so that its outcome
                    // reaches mEthTransactionCallback.
                    manager.setEthTransactionCallback( mEthTransactionCallback )    // 트랜젝션 콜백 등록
                    manager.ethPtonTransaction(myEthAddress, address, value)

                } else
                    showToast(R.string.coldwallet_hint_pton_value)      // 전송값 입력 안내

            } else
                showToast(R.string.coldwallet_hint_transfer_to_address) // 수신 지갑 주소!

        } else
            this.onBackPressed()
    }


    /**
     *  ColdWalletManager.EthTransactionCallback (트랜젝션 콜백 함수)
     */
    val mEthTransactionCallback = object : ColdWalletManager.EthTransactionCallback(){
        override fun onSuccess(hash: String) {
            CLOG.debug("onSuccess() hash=$hash")

            // Dialogs touch views, so they are posted with runOnUiThread in case the callback
            // arrives on another thread.
            runOnUiThread {
                showOneDialog(
                    R.string.dialog_coldwallet_success_title,   // 성공 !
                    R.string.dialog_coldwallet_success_msg,
                    object : CommonDialogCallback {
                        override fun onCallback(key: Int, value: Any?) {
                            // Confirming the success dialog ends the send screen, and the page reloads.
                            setResult(RESULT_OK)
                            finish()
                        }
                    })
            }
        }

        override fun onFailure(error: String) {
            CLOG.debug("onFailure() error=$error")

            // The error text is inserted into the message, and no callback is given, so the screen
            // stays open for another attempt.
            runOnUiThread {
                showOneDialog(
                    getString(R.string.dialog_coldwallet_failed_title), // 실패 ...
                    getString(R.string.dialog_coldwallet_failed_msg, error))
            }
        }
    }
}

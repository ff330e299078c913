/*
 * Shows the stored Ethereum address as text and as a QR code, with buttons to copy it to the
 * clipboard and to go back. onCreate reads an optional type extra, and initView then uses it to
 * pick the title. initView reads the address from DataManager. If the address is empty, the text
 * and QR image keep their layout defaults, but the copy button still copies the empty value.
 */
package com.dormefen.app.coldwallet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.dormefen.app.BaseActivity
import com.dormefen.app.R
import com.dormefen.app.coldwallet.util.qr.Generate
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.stack.FragmentManagerStack
import kotlinx.android.synthetic.main.activity_receive_coldwallet.*

/**
 * COLD WALLET : 주소 조회 및 QR 공유 (받기)
 */
class ReceiveColdWalletActivity : BaseActivity(){
    lateinit var fmStack: FragmentManagerStack

    // Any value other than "receive" switches the title to the wallet-address heading.
    var type = "receive"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_coldwallet)

        if (intent != null && intent.hasExtra("EXTRA_TYPE"))
            // This must run before initView, because the title choice reads type.
            type = intent.getStringExtra("EXTRA_TYPE")

        initView()
    }

    fun initView(){
        if (type == "receive")
            addInfoTitleTextview.text = getString(R.string.coldwallet_title_receive)
        else
            addInfoTitleTextview.text = getString(R.string.coldwallet_title_wallet_address) // 지갑주소 정보


        val address = DataManager.getInstance(this).ethAddress
        CLOG.debug("address="+address)

        if ( address.isNotEmpty() ) {
            receiveMyAddressTextview.text = address
            // The raw address is encoded into a 600×600 bitmap as is, with no ethereum: prefix
            // added.
            receiveQrImageview.setImageBitmap( Generate().Get( address, 600, 600) )
        }


        // [지갑주소 복사버튼 클릭]
        receiveCopyAddressButton.setOnClickListener {
            // 주소값을 클립보드에 복사하고 완료 토스트 메시지 표시
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // address was captured when initView ran, so a later change in DataManager is not what
            // gets copied.
            clipboard.primaryClip = ClipData.newPlainText("", address)
            showToast(R.string.coldwallet_copy_clipboard)
        }
        
        
        // [돌아가기 버튼 클릭]
        addInfoBackButton.setOnClickListener {
            onBackPressed()
        }
    }


}

/*
 * Runs a four-digit payment PIN keypad that confirms an existing PIN with the server, registers a
 * new one, or does both. The step field drives the flow. Keypad taps in PasswordAdapter build
 * inputText. Once four digits are in, nextStep runs after a 500 ms delay, or
 * sendPaymentPassCertified runs at once, and the step moves on. setUiView then clears the input
 * and redraws the title and dots for the new step. Server callbacks either advance the step or
 * finish the activity with RESULT_OK, and returning from the lost-PIN web screen restarts at step
 * 2.
 */
package com.dormefen.app

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormefen.app.network.request.RequestPaymentPassCertified
import com.dormefen.app.network.request.RequestPaymentPassRegist
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.utils.CLOG
import com.dormefen.app.webview.SubWebViewActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** 결제 비밀번호 입력 화면
 * : 결제 비밀번호 확인 / 등록 / 변경
 * */
class PasswordActivity : BaseActivity() {
    /**
     * Step 1 exists only between a successful confirm response and the nextStep call that follows
     * it, so setUiView has no branch for it.
     */
    var step = 0                            //0- 원래 있던 비밀번호, 1- 확인 완료, 2- 새로운 비밀번호, 3- 재입력

    /**
     * Assigned in onCreate with the four dot views; setNumberDot indexes 0..3, so it must hold
     * exactly four entries and be set before setUiView first runs.
     */
    lateinit var dotLists : Array<ImageView>

    /**
     * Keypad labels in grid order: with 3 columns this gives rows 1-3, 4-6, 7-9 and a last row of
     * blank, 0 and delete. The adapter matches "delete" by value, so that label must stay as it
     * is.
     */
    var lists = arrayOf(
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "delete"
    )

    /**
     * Digits typed for the current step; setUiView empties it on every step change.
     */
    var inputText = ""
    /**
     * First copy of a new PIN, saved when step 2 completes and compared with the re-entry at step
     * 3.
     */
    var inputBeforeText = ""

    var existPwYn = false       //결제비밀번호 유무
    var isSending = false       //network 전송중
    var isCheckPw= false        //비밀번호 확인여부(재입력 단계 없이 단순 본인 확인)
                                //default= false( 비밀번호 변경)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)

        // Both extras default to false, so with no extras the screen starts at new-PIN entry (step
        // 2) and ends after registration.
        if (intent != null) {
            if (intent.hasExtra("EXTRA_CHECK_PW")) isCheckPw = intent.getBooleanExtra("EXTRA_CHECK_PW", false)

            if (intent.hasExtra("EXIST_PAY_PASSWORD_YN")) existPwYn = intent.getBooleanExtra("EXIST_PAY_PASSWORD_YN", false)
        }
        // Recycler View 에 출력할 데이터를 받아 줄 Adapter 생성
        val passwordAdapter = PasswordAdapter()

        // 한줄에 3개씩 Grid 로 출력해줄 LayoutManager 생성
        val layoutManager = GridLayoutManager(this, 3)

        // activity_password.xml에서 생성해둔 ID가 passwordNumberRecyclerView 레이아웃을 가져옴 (숫자 키패드 용도)
        passwordNumberRecyclerView.layoutManager = layoutManager
        passwordNumberRecyclerView.adapter = passwordAdapter

        //숫자 버튼 아래 원형 dot
        dotLists = arrayOf(passwordDot1Imageview, passwordDot2Imageview, passwordDot3Imageview, passwordDot4Imageview)

        addInfoTitleTextview.text = ""

        //비밀번호 분실 텍스트 밑줄
        passwordLostPwTextvew.paintFlags = passwordLostPwTextvew.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        //기존비밀번호 없으면 새로운 비밀번호(step=2) 부터 시작
        step = if (existPwYn) 0 else 2
        // Must run after dotLists is assigned, because setUiView calls setNumberDot.
        setUiView()

        //UI(버튼등) 설정
        setOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The lost-PIN web flow succeeded, so the old PIN is skipped and a new one is entered from
        // step 2.
        if (requestCode == REQUEST_CODE_LOST_PW && resultCode == RESULT_OK) {
            step = 2
            setUiView()
        }
    }

    /**
     * Back walks the steps in reverse: 3 returns to 2, and 2 returns to 0 when a PIN exists. The
     * activity closes only from step 0, or from step 2 when no PIN exists.
     */
    override fun onBackPressed() {
        if (step == 0) {
            super.onBackPressed()
        } else if (step == 3) {
            step = 2
            setUiView()
        } else if (step == 2) {
            if (existPwYn) {
                step = 0
                setUiView()
            } else {
                super.onBackPressed()
                return
            }
        }
    }

    /**
     * Resets the entry for the current step by clearing inputText, the dots and any error, then
     * sets the title. The lost-PIN link is visible only at step 0.
     */
    fun setUiView() {
        //초기화
        inputText = ""
        setNumberDot()
        passwordErrorTextview.text = ""

        when (step) {
            0 -> {
                passwordTitleTextview.text = getString(R.string.password_msg1)
                passwordLostPwTextvew.visibility = View.VISIBLE
            }
            2 -> {
                passwordTitleTextview.text = getString(R.string.password_change_msg1)
                passwordLostPwTextvew.visibility = View.GONE
            }
            3 -> {
                passwordTitleTextview.text = getString(R.string.password_change_msg2)
                passwordLostPwTextvew.visibility = View.GONE
            }
        }
    }

    //UI(버튼등) 설정
    fun setOnClick() {
        addInfoBackButton.setOnClickListener {
            onBackPressed()
        }
        //결제 비밀번호 분실 시 웹 화면으로 이동
        passwordLostPwTextvew.setOnClickListener {
            // The same lost-PIN type and result type are sent both inside this JSON and as
            // separate extras.
            val params= JsonObject().apply {
                addProperty("LOST_PW_TYPE", "02")
                addProperty("RESULT_TYPE", "LOST_PW_TYPE_PAYMENT_RESULT")
            }
            val webUrl = Const.URL_LOST_PW_AUTH_MDN
            val intent = Intent(this@PasswordActivity, SubWebViewActivity::class.java).apply {
                putExtra("EXTRA_URL", webUrl)
                putExtra("params", params.toString())
                putExtra("EXTRA_LOST_PW_TYPE", "02")
                putExtra("EXTRA_RESULT_TYPE", "LOST_PW_TYPE_PAYMENT_RESULT")
            }
            // The outcome arrives in onActivityResult under REQUEST_CODE_LOST_PW.
            startActivityForResult(intent, REQUEST_CODE_LOST_PW)
        }
    }

    //숫자 버튼 아래 원형 dot
    fun setNumberDot() {
        // Fills one dot per typed digit; for example, inputText "12" fills dots 0 and 1 and leaves
        // dots 2 and 3 empty.
        for (i in 0..3) {
            if (i < inputText.length) {
                dotLists[i].setBackgroundResource(R.drawable.password_dot_fill)
            } else {
                dotLists[i].setBackgroundResource(R.drawable.password_dot)
            }
        }
    }

    /**
     * Advances the step after four digits are entered, then calls setUiView, which empties
     * inputText. The request methods build their payload from inputText before that clear, so the
     * digits sent are the ones typed.
     */
    fun nextStep() {
        if (existPwYn && step == 0) {   //기존 결제비밀번호 확인 요청
            sendPaymentPassCertified()
        } else if (existPwYn && step == 1) {    //기존 결제비밀번호 확인 완료
            if (isCheckPw) {
                setResult(RESULT_OK)
                finish()
            } else {
                // Identity is confirmed for a change, so the flow goes on to new-PIN entry; the
                // setUiView call below shows the step 2 title.
                step = 2
            }
        } else if (step == 2) {
            // Keep the first copy here, because setUiView below empties inputText.
            inputBeforeText = inputText
            step = 3
        } else if (step == 3) {         //재입력 값이 같으면 등록
            if (inputBeforeText == inputText) {
                sendPaymentPassRegist()
            } else {
                // A mismatch leaves step at 3, so the user types the second copy again against the
                // saved first copy.
                showToast(R.string.password_error_msg1)

                inputText = ""
                setNumberDot()
            }
        }

        setUiView()
    }

    //비밀번호 등록 API
    fun sendPaymentPassRegist() {
        // The activity closes with RESULT_OK only when the HTTP call succeeds and resCode is "0".
        // Otherwise a toast shows resCode, or the HTTP code when there is no body, and the screen
        // stays at step 3 with an empty entry.
        showProgressDialog()

        val data = RequestPaymentPassRegist(inputText)
        netManager!!.requestPaymentPassRegist(data, object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                CLOG.debug("sendPaymentPassCertified >> response.isSuccessful()=${response.isSuccessful}")
                if (response.isSuccessful && response.body()!!.resCode == "0") {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    showToast(getString(R.string.network_error_api, response.body()?.resCode ?: response.code().toString()))
                }

                dismissProgressDialog()
            }
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                // On a transport failure the step is unchanged, so the user can type the PIN
                // again.
                showToast(getString(R.string.network_error))
                dismissProgressDialog()
            }
        })
    }

    //결제 비밀번호 확인 API
    fun sendPaymentPassCertified() {
        // Deleting and retyping the fourth digit while a request is in flight runs the length
        // check again. This guard stops a second request while one is in flight.
        if (isSending) return
        showProgressDialog()
        // Both callbacks clear this flag, so each finished request, whether it succeeded or
        // failed, allows the next one.
        isSending = true
        val data = RequestPaymentPassCertified(inputText)
        netManager!!.requestPaymentPassCertified(data, object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                CLOG.debug("sendPaymentPassCertified >> response.isSuccessful()=${response.isSuccessful}")
                if (response.isSuccessful && response.body()!!.resCode == "0") {
                    // nextStep then either finishes (confirm-only mode) or moves to new-PIN entry.
                    step = 1
                    nextStep()
                } else if (response.body()?.resCode == "INCORRECT_PAYMENT_PASSWORD") {  //비밀번호 불일치
                    // Each failure branch clears the typed digits so that all four are re-entered,
                    // while step stays 0.
                    inputText = ""
                    setNumberDot()

                    passwordErrorTextview.text = getString(R.string.password_error_msg2)
                } else if (response.body()?.resCode == "PASSWORD_FAIL_COUNT_OVER") {   //비밀번호 실패 횟수 초과
                    inputText = ""
                    setNumberDot()

                    showOneDialog(R.string.dialog_error_fail_count_over)
                } else {
                    inputText = ""
                    setNumberDot()

                    showToast(getString(R.string.network_error_api, response.body()?.resCode ?: response.code().toString()))
                }

                dismissProgressDialog()
                isSending = false
            }
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                showToast(getString(R.string.network_error))
                dismissProgressDialog()
                isSending = false
            }
        })
    }

    //Recycler view 숫자키패드 설정
    inner class PasswordAdapter : RecyclerView.Adapter<PasswordAdapter.MyViewHolder>() {
        /**
         * Taken from the parent view in onCreateViewHolder.
         */
        lateinit var ctx: Context
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            ctx = parent.context

            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_number, parent, false)
            return MyViewHolder(view)
        }


        /**
         * Holders are reused, so both views are reset to their default visibility before the
         * delete cell is set up.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            //초기 설정
            holder.numberDeleteImageview.visibility = View.GONE
            holder.numberTextview.visibility = View.VISIBLE

            val content = lists[position]

            if (content == "delete") {
                holder.numberDeleteImageview.visibility = View.VISIBLE
                holder.numberTextview.visibility = View.GONE
            } else {
                holder.numberTextview.text = content
            }

            //Click 설정
            holder.numberRootLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Uses the position captured at bind time; lists never changes, so the label
                    // matches the tapped cell.
                    val clickContent = lists[position]

                    if (clickContent == "delete") {
                        //삭제 버튼
                        if (inputText.length > 0) {
                            // Delete drops the last digit and does nothing when the entry is
                            // empty.
                            inputText = inputText.substring(0, inputText.length - 1)
                        }
                    } else {
                        //일반 버튼
                        // A key pressed while four digits wait for nextStep changes nothing and
                        // must not run the length check again.
                        if (inputText.length < 4) {
                            inputText += clickContent
                        } else {
                            return
                        }
                    }

                    setNumberDot()

                    if (inputText.length == 4) {
                        // Confirm-only mode sends the existing PIN (step 0) at once with no delay.
                        // On success, step becomes 1 and nextStep finishes with RESULT_OK. After a
                        // lost PIN, steps 2 and 3 go on to nextStep.
                        if (isCheckPw && existPwYn && step == 0){    //비밀번호 입력 본인 확인 단계만
                            sendPaymentPassCertified()
                        } else {
                            // During the 500 ms delay the fourth dot stays filled; nextStep then
                            // clears it through setUiView.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    nextStep()
                                }
                            }, 500)
                        }
                    }

                    // Any keypress clears an error message left by the previous server response.
                    passwordErrorTextview.text = ""
                }
            })
        }

        override fun getItemCount(): Int {
            return lists.size
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Each view_number cell holds both a number text and a delete icon, and
             * onBindViewHolder shows only one of them.
             */
            var numberRootLayout = view.findViewById<RelativeLayout>(R.id.numberRootLayout)
            var numberTextview = view.findViewById<TextView>(R.id.numberTextview)
            var numberDeleteImageview = view.findViewById<ImageView>(R.id.numberDeleteImageview)
        }

    }
}

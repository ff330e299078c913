/*
 * First onboarding screen: it reads the device's contacts into contactsLists and then moves on to
 * the follow step. initView wires the clicks and calls checkLinkNsetView, which styles the link
 * and follow controls by whether contactsLists has entries. A tap on the link button either asks
 * for the read-contacts permission or runs getContacts, which fills the list off the main thread
 * through getSubContacts1 and contactsPhone and then restyles the view. Skip and follow both open
 * AddInfo2FollowActivity with REQUEST_RESULT_CODE_ADD_INFO, and follow also attaches two
 * parcelable lists as extras.
 */
package com.dormefen.app

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.dormefen.app.VO.CUserData
import com.dormefen.app.VO.ContactData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.PermissionUtils

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult

class AddInfo1ContactsActivity : BaseActivity(), View.OnClickListener {

    private val PERMISSIONS_READ_CONTACTS = 1241
    /**
     * Shared state for the whole screen: getSubContacts1 fills it on the background thread, and
     * its size decides both the linked styling and whether another tap on the link button reloads.
     */
    val contactsLists = arrayListOf<ContactData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_info)

        initView()
    }

    fun initView() {
        val backButton = findViewById<ImageButton>(R.id.addInfoBackButton);
        backButton.visibility = View.GONE

        val skipButton = findViewById<TextView>(R.id.addInfoSkip)
        skipButton.visibility = View.VISIBLE

        val msg3 = findViewById<TextView>(R.id.addInfoMsg3Textview)
        msg3.text = getString(R.string.add_info_msg3, 10)

        findViewById<TextView>(R.id.addInfoSkip).setOnClickListener(this)

        findViewById<ImageView>(R.id.contractsInterlinkButton).setOnClickListener(this)
        findViewById<Button>(R.id.contractsFollowButton).setOnClickListener(this)

        // Runs once at startup while contactsLists is still empty, so the screen opens in the
        // unlinked style.
        checkLinkNsetView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // AddInfo2FollowActivity returns RESULT_CODE_FINISH once the later steps finish, so this screen closes
        // as well and the chain unwinds.
        if (requestCode == Const.REQUEST_RESULT_CODE_ADD_INFO && resultCode == Const.RESULT_CODE_FINISH) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.addInfoSkip -> {
                // The same request code is checked in onActivityResult, so the chain can close
                // this screen when the later steps finish.
                startActivityForResult<AddInfo2FollowActivity>(Const.REQUEST_RESULT_CODE_ADD_INFO)
            }

            R.id.contractsFollowButton -> {
                // One CUserData instance is added twice here and three times below, so the next
                // screen gets two recommend entries and three friend entries.
                val recommendList = arrayListOf<CUserData>()
                var data = CUserData("0", "tester", "sample", "/storage/emulated/0/Pictures/KakaoTalk/1560759566504.jpg")
                recommendList.add(data)
                recommendList.add(data)

                var friendList = arrayListOf<CUserData>()
                friendList.add(data)
                friendList.add(data)
                friendList.add(data)

                val followIntent = Intent(this, AddInfo2FollowActivity::class.java)
                // These extra keys must match the hasExtra checks in
                // AddInfo2FollowActivity.onCreate, or that screen falls back to its empty lists.
                followIntent.putParcelableArrayListExtra("EXTRA_RECOMMEND_LIST", recommendList)
                followIntent.putParcelableArrayListExtra("EXTRA_FRIEND_LIST", friendList)
                startActivityForResult(followIntent, Const.REQUEST_RESULT_CODE_ADD_INFO)
            }

            R.id.contractsInterlinkButton -> {
                // With the permission, contacts load only while the list is empty, so taps after a
                // successful load do nothing. Without it, the request's answer arrives in
                // onRequestPermissionsResult.
                if (PermissionUtils.isReadContactsPermitted(this)) {
                    if (contactsLists.size == 0) {
                        getContacts()
                    }
                } else {
                    PermissionUtils.checkReadContactsPermission(this)
                }
            }
        }
    }

    /**
     * A non-empty list gives the green oval, the check icon, white text and an enabled follow
     * button with the gra_btn background. An empty list gives the plain oval, the plus icon,
     * blue_grey text and the gray_btn background.
     */
    fun checkLinkNsetView() {
        if (contactsLists.size > 0) {
            findViewById<ImageView>(R.id.contractsInterlinkButton)!!.setBackgroundResource(R.drawable.oval_green_ep_010000)
            findViewById<ImageView>(R.id.contractsFollowStateImageview)!!.setImageResource(R.drawable.check_icon_ep_010000)
            findViewById<TextView>(R.id.contractsFollowTextview).setTextColor(ContextCompat.getColor(this, R.color.white));

            findViewById<Button>(R.id.contractsFollowButton)!!.setBackgroundResource(R.drawable.gra_btn)
            findViewById<Button>(R.id.contractsFollowButton)!!.isEnabled = true
        } else {
            findViewById<ImageView>(R.id.contractsInterlinkButton)!!.setBackgroundResource(R.drawable.oval_ep_010000)
            findViewById<ImageView>(R.id.contractsFollowStateImageview)!!.setImageResource(R.drawable.plus_icon_ep_010000)
            findViewById<TextView>(R.id.contractsFollowTextview).setTextColor(ContextCompat.getColor(this, R.color.blue_grey));

            findViewById<Button>(R.id.contractsFollowButton)!!.setBackgroundResource(R.drawable.gray_btn)
        }
    }

    private fun getContacts() {
        // The dialog is shown before the background work starts and is dismissed in the callback
        // only after getSubContacts1 returns and the view is restyled.
        showProgressDialog()
        doAsync {
            getSubContacts1()

            RunOnUiThread(baseContext).safely {
                dismissProgressDialog()
                checkLinkNsetView()
            }
        }
    }

    /**
     * 이름과 번호를 내부변수에 추가한다.
     */
    fun getSubContacts1() {
        // Clearing first means a second load replaces the entries instead of appending duplicates.
        contactsLists.clear()
        //resolver.query()함수로 연락처데이터 구조에 접근
        //CONTENT_URI : 주소록 컨텐트 uri / projection :
        val cols = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID)
        // The column order fixes the indexes read below: 0 is _ID and 1 is DISPLAY_NAME. Rows come
        // sorted by display name in ascending order with localized collation.
        val c = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, cols, null, null, "display_name COLLATE LOCALIZED ASC")

        //커서의 모든 로우만큼 반복문 돌리기
        while (c.moveToNext()) {
            try {
                val contact_id = c.getString(0)
                val displayName = c.getString(1)
                // For a contact with no number, contactsPhone returns null and !! throws. The
                // catch logs the error and skips that contact, so only contacts with a number
                // reach the list.
                val phoneNumber = contactsPhone(contact_id)!!
                val data = ContactData(displayName, phoneNumber)
                contactsLists!!.add(data)
            } catch (e: Exception) {
                CLOG.error(e)
            }
        }//호출끝
        c.close()
        CLOG.debug("resultLists.size = " + contactsLists!!.size)
    }

    /**
     * 호출한 contact_id값을 이용해 검색된 전화번호 갯수만큼 커서를 돌린다.
     * Phone 또한 Contacts 테이블 처럼 개별적 규격 제공이 가능하기에 CommonDataKinds.Phone 라는 메서드에 접근 가능하다.
     * 이때 로우가 여러개일 시 데이터 구성을 커서를 이용해 구성하였다.
     * @param p_id 연락처 contact_id
     * @return 마지막으로 조회된 전화번호, 없으면 null
     */
    private fun contactsPhone(p_id: String?): String? {
        var phNum: String? = null
        if (p_id != null) {
            //빈 값 검증 - trim()
            if (p_id.trim { it <= ' ' } == "") {
                return phNum
            }
            val cr = contentResolver

            // Column "data1" holds the number for Phone rows. Each row overwrites phNum, so for
            // rows A then B the method returns B.
            val cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf("data1"), "contact_id=$p_id", null, null)

            while (cursor.moveToNext()) {
                try {
                    phNum = cursor.getString(0)
                } catch (e: Exception) {
                    println(e.toString())
                }

            }
            cursor.close() //커서와 작업 끝났기에 커서 닫기.
        }
        return phNum
    }

    /**
     * Only the contacts request code is handled. When PermissionUtils reports a grant, contacts
     * load right away, so the user does not need to tap the link button again.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtils.PERMISSIONS_READ_CONTACTS -> {
                if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    getContacts()
                }
            }
        }
    }
}

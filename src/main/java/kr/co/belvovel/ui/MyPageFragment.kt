/*
 * Displays the logged-in member's name, phone and birth date, fetched through RetrofitSender, and
 * the app version. The fetched MemberInfo is kept in memberInfo and feeds the extras passed to
 * MyInfoEditActivity. When that activity returns RESULT_OK under INFO_EDIT_REQUEST, the member
 * info is fetched again. The other rows open the inquiry screen or a WebViewActivity with a title
 * and a policy page address.
 */
package kr.co.belvovel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import java.util.Locale
import kr.co.belvovel.R
import kr.co.belvovel.model.MemberInfo
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Common

class MyPageFragment : Fragment(), View.OnClickListener {

    /**
     * Null until a successful response arrives, and null again if that response has no body; while
     * null, the edit card does nothing.
     */
    private var memberInfo : MemberInfo? = null
    /**
     * Matched in onActivityResult to tell the edit screen's result from any other.
     */
    private val INFO_EDIT_REQUEST = 444

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_page, container, false)
        setListener(view)
        // The request starts before the view is returned; its callback checks for a view before it
        // writes to the layout.
        apiMemberInfoGET()
        view.findViewById<TextView>(R.id.mypage_app_version).text = Common.getVersionInfo(requireActivity())
        return view
    }

    private fun setListener(view: View) {
        view.findViewById<CardView>(R.id.my_page_info_edit).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.my_page_cs_layout).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.my_page_contract_layout).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.my_page_data_layout).setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.my_page_info_edit -> {
                // A tap before the first successful load is ignored, so the edit screen never
                // opens without extras.
                if (memberInfo != null) {
                    val intent = Intent(activity, MyInfoEditActivity::class.java)
                    intent.putExtra("name", memberInfo?.name)
                    intent.putExtra("phone", memberInfo?.mobileNo)
                    intent.putExtra("birth", memberInfo?.birth)
                    startActivityForResult(intent, INFO_EDIT_REQUEST)
                }
            }
            R.id.my_page_cs_layout -> {
                startActivity(Intent(activity, InquiryActivity::class.java))
            }
            R.id.my_page_contract_layout -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "이용약관")
                intent.putExtra("url", "http://policy.example/policyService.html")
                startActivity(intent)
            }
            R.id.my_page_data_layout -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "개인정보처리방침")
                intent.putExtra("url", "http://policy.example/policyPrivacy.html")
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INFO_EDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            // MyInfoEditActivity always returns RESULT_OK on back, so every return from it
            // refreshes this page.
            apiMemberInfoGET()
        }
    }

    private fun apiMemberInfoGET() {
        RetrofitSender.apiService.apiMemberInfoGET().enqueue(object :
            retrofit2.Callback<MemberInfo> {
            override fun onFailure(call: retrofit2.Call<MemberInfo>, t: Throwable) {
                // Uses the nullable activity, which is null if the fragment has been detached by
                // the time the call fails.
                Common.showToast(activity, "회원정보 조회에 실패하였습니다")
            }

            override fun onResponse(
                call: retrofit2.Call<MemberInfo>,
                response: retrofit2.Response<MemberInfo>
            ) {
                // The view is gone once the user has left this page.
                if (view == null) return
                if (response.isSuccessful) {
                    memberInfo = response.body()
                    // A null or empty name both show the placeholder text.
                    if (memberInfo?.name.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.my_page_name).text = "이름 미지정"
                    } else {
                        requireView().findViewById<TextView>(R.id.my_page_name).text = memberInfo?.name
                    }
                    requireView().findViewById<TextView>(R.id.my_page_phone).text = PhoneNumberUtils.formatNumber(memberInfo?.mobileNo, Locale.getDefault().country)
                    // The birth text and its separator dot appear only when a birth date exists;
                    // otherwise both keep their layout defaults.
                    if (memberInfo?.birth != null) {
                        requireView().findViewById<TextView>(R.id.my_page_birth).text = Common.dateToBirth(memberInfo?.birth.orEmpty())
                        requireView().findViewById<TextView>(R.id.my_page_dot).visibility = View.VISIBLE
                    }
                } else {
                    Common.showToast(activity, "회원정보 조회에 실패하였습니다")
                }
            }
        })
    }
}

/*
 * Robolectric tests for the my-page tab of the main screen. Each test signs a member in by phone
 * number, selects the third tab and waits until the member's data has loaded. It then checks the
 * shown texts and the intents the page's rows start. myPage and open are the shared steps. open
 * clicks a view and returns what nextStarted records, so each click must start an activity or
 * waitFor times out.
 */
package kr.co.belvovel

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import kr.co.belvovel.ui.InquiryActivity
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.ui.MyInfoEditActivity
import kr.co.belvovel.ui.MyPageFragment
import kr.co.belvovel.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    private fun myPage(number: String): View {
        signIn(number)
        val main = launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // After this tab is selected, the next line expects exactly one MyPageFragment among the
        // attached fragments, and single throws otherwise.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        val page = main.supportFragmentManager.fragments.single { it is MyPageFragment }.requireView()
        // The phone field stays empty until the member data from the server reaches the main
        // looper. waitFor idles the looper until the field fills, so later assertions see loaded
        // text.
        waitFor { page.findViewById<TextView>(R.id.my_page_phone).text.isNotEmpty() }
        return page
    }

    private fun open(page: View, id: Int): Intent {
        page.findViewById<View>(id).performClick()
        return nextStarted()
    }

    @Test
    fun showsTheMemberAndOpensItsScreens() {
        val page = myPage("01000000009")
        // visibleTexts walks the page in layout order. The first four texts are the name, the
        // hyphenated phone, the separator dot and the birth date reformatted from its stored
        // digits.
        assertEquals(listOf("김가상", "010-0000-0009", " · ", "1990.01.31"), visibleTexts(page).take(4))
        assertEquals("1.0", page.findViewById<TextView>(R.id.mypage_app_version).text)
        val edit = open(page, R.id.my_page_info_edit)
        assertEquals(MyInfoEditActivity::class.java.name, edit.component!!.className)
        // The edit screen gets raw values: the phone without hyphens and the birth as eight
        // digits, unlike the formatted texts on the page.
        assertEquals(listOf("김가상", "01000000009", "19900131"), listOf("name", "phone", "birth").map { edit.getStringExtra(it) })
        assertEquals(InquiryActivity::class.java.name, open(page, R.id.my_page_cs_layout).component!!.className)
        val privacy = open(page, R.id.my_page_data_layout)
        // The privacy row's extras are only read here. The terms intent below is actually
        // launched, to show the web view loads the url it carries.
        assertEquals("개인정보처리방침" to "http://policy.example/policyPrivacy.html", privacy.getStringExtra("title") to privacy.getStringExtra("url"))
        val terms = open(page, R.id.my_page_contract_layout)
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        val web = launch<WebViewActivity>(terms)
        assertEquals("이용약관", web.findViewById<TextView>(R.id.web_view_title).text)
        assertEquals("http://policy.example/policyService.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun memberWithoutNameOrBirth() {
        val page = myPage("01000000071")
        // A member with no name shows a placeholder name instead. The empty birth text is skipped
        // by visibleTexts, so only two texts lead.
        assertEquals(listOf("이름 미지정", "010-0000-0071"), visibleTexts(page).take(2))
        // Without a birth the separator dot is hidden, not just left blank.
        assertEquals(View.GONE, page.findViewById<View>(R.id.my_page_dot).visibility)
        val edit = launch<MyInfoEditActivity>(open(page, R.id.my_page_info_edit))
        // The placeholder name is not carried into the form: name and birth are empty strings,
        // while the phone is shown hyphenated.
        assertEquals(listOf("", "010-0000-0071", ""), listOf(R.id.my_info_edit_name, R.id.my_info_edit_phone, R.id.my_info_edit_birth).map { edit.findViewById<TextView>(it).text.toString() })
    }
}

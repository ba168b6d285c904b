/*
 * Checks the Common helpers and the date picker dialog under Robolectric, with no server needed.
 * Each test calls a helper directly with edge inputs and compares the results. The version cases
 * are measured against the installed version 1.0, as the first test's name states.
 */
package kr.co.belvovel

import android.app.Activity
import android.net.Uri
import android.widget.DatePicker
import android.widget.TextView
import kr.co.belvovel.dialog.DatePickerDialog
import kr.co.belvovel.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: version check, input patterns, date and number formats. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun appVersionCheckAgainstInstalled1_0() {
        val app = RuntimeEnvironment.getApplication()
        // getAppVersionCheck is true only for a version newer than the installed 1.0. 0.9 and 1.0
        // give false, 1.1 and 2.0 give true. An empty string gives false rather than throwing.
        assertFalse(Common.getAppVersionCheck(app, "0.9"))
        assertTrue(Common.getAppVersionCheck(app, "2.0"))
        assertFalse(Common.getAppVersionCheck(app, "1.0"))
        assertTrue(Common.getAppVersionCheck(app, "1.1"))
        assertFalse(Common.getAppVersionCheck(app, ""))
    }

    @Test
    fun phoneAndEmailPatterns() {
        assertTrue(Common.phoneCheckPattern("010-1234-5678"))
        assertTrue(Common.phoneCheckPattern("011-123-4567"))
        // The phone pattern needs hyphens and a middle group of three or four digits. Bare digits
        // and a two-digit middle group both fail.
        assertFalse(Common.phoneCheckPattern("01012345678"))
        assertFalse(Common.phoneCheckPattern("010-12-5678"))
        assertTrue(Common.emailCheckPattern("member@mail.example"))
        assertFalse(Common.emailCheckPattern("member@"))
    }

    @Test
    fun birthAndMoneyFormats() {
        // dateToBirth inserts dots into eight digits. Empty or non-digit input gives an empty
        // string instead of an exception.
        assertEquals("1990.01.31", Common.dateToBirth("19900131"))
        assertEquals("", Common.dateToBirth(""))
        assertEquals("", Common.dateToBirth("birth"))
        // moneyFormat groups thousands with commas, and zero stays a single 0.
        assertEquals("12,500", Common.moneyFormat(12500))
        assertEquals("0", Common.moneyFormat(0))
    }

    @Test
    fun filePathOfAPhotoTheAlbumDoesNotHold() {
        // Registers InquiryTest's Album provider under this authority. Item 9 is a photo it does
        // not hold, so getFilePath returns an empty string rather than null.
        Robolectric.setupContentProvider(InquiryTest.Album::class.java, "album.test")
        assertEquals("", Common.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse("content://album.test/9")))
    }

    @Test
    fun datePickerGivesPaddedDate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked: String? = null
        // The listener receives the picked date as a formatted string, and picked keeps it for the
        // assertion.
        val dialog = DatePickerDialog.Builder(activity).setDatePickerListener { picked = it }.build()
        dialog.show()
        // DatePicker months are zero-based. Month 0 is shown as 01, and day 5 is padded to 05.
        dialog.findViewById<DatePicker>(R.id.dialog_date_picker).updateDate(1990, 0, 5)
        dialog.findViewById<TextView>(R.id.dialog_date_picker_btn_ok).performClick()
        assertEquals("1990.01.05", picked)
        // Showing the same dialog again checks that it can be reused. Month 11 becomes 12, and a
        // two-digit day passes through unchanged.
        dialog.show()
        dialog.findViewById<DatePicker>(R.id.dialog_date_picker).updateDate(2001, 11, 25)
        dialog.findViewById<TextView>(R.id.dialog_date_picker_btn_ok).performClick()
        assertEquals("2001.12.25", picked)
    }
}

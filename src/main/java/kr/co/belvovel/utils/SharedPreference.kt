/*
 * Keeps the intro flag, auth string and member number as keys in one private preferences file.
 * Each setter writes one key with apply and each getter reads it with a fixed default.
 * clearLoginInfo empties the whole file.
 */
package kr.co.belvovel.utils

import android.content.Context

object SharedPreference {

    private const val CUSTOMER_STORY_PREF = "CUSTOMER_STORY_PREF"
    private const val IS_START_PREF = "IS_START_PREF"
    private const val AUTH_PREF = "AUTH_PREF"
    private const val MEMBER_NO_PREF = "MEMBER_NO_PREF"


    /**
     * intro를 최초 실행 하기위한 값
     */
    fun setIsShowIntro(context: Context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees true.
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putBoolean(IS_START_PREF, true)
        editor.apply()
    }

    fun getIsShowIntro(context: Context): Boolean {
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF,Context.MODE_PRIVATE)
        // Stays false until setIsShowIntro runs, and returns to false after clearLoginInfo.
        return sharedPref.getBoolean(IS_START_PREF, false)

    }





    /**
     * AuthStrPref 값 설정
     */
    fun setAuthStrPref(context: Context,auth:String) {
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString(AUTH_PREF, auth)
        editor.apply()
    }

    fun getAuthStrPref(context: Context): String? {
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF,Context.MODE_PRIVATE)
        // Gives "" when nothing is stored, which GlobalApplication loads into authStr at startup.
        return sharedPref.getString(AUTH_PREF , "")
    }


    /**
     * memNo 값 설정
     */
    fun setMemNoPref(context: Context,auth:Int) {
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt(MEMBER_NO_PREF, auth)
        editor.apply()
    }

    fun getMemNoPref(context: Context): Int {
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF,Context.MODE_PRIVATE)
        // Gives 0 when nothing is stored, so 0 is the value for "no member" in memNo.
        return sharedPref.getInt(MEMBER_NO_PREF , 0)
    }


    /**
     * 저장된 값 전체 제거
     */
    fun clearLoginInfo(context: Context){
        val sharedPref = context.getSharedPreferences(CUSTOMER_STORY_PREF, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // clear removes every key in this file, so the intro flag is reset along with the login
        // values.
        editor.clear()
        editor.apply()
    }


}

/*
 * Reports the SMS request result: the returned auth number and phone, or failure text.
 */
package kr.co.belvovel.data

interface PhoneCertifyListener {
    fun onSMSSuccess(authNum: String, phoneNum: String)
    fun onSMSFailed(msg: String)
}

/*
 * One notification entry linking a member and a company; regDate and isRead are plain strings.
 */
package kr.co.belvovel.model

data class Noti(
    val notiNo: Int,
    val memNo: Int,
    val companyNo: Int,
    val contents: String,
    val cde: String,
    val regDate: String,
    val isRead: String,
    val type: String,
    val urlScheme: String
)

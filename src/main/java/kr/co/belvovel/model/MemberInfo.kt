/*
 * Member profile where only mobileNo is required; name and birth may be null.
 */
package kr.co.belvovel.model

data class MemberInfo(
    val name:String?,
    val birth:String?,
    val mobileNo:String,
)

/*
 * Access token with its type, lifetime expires_in and the owning member number.
 */
package kr.co.belvovel.model

data class OauthToken (
    val access_token:String,
    val token_type:String,
    val expires_in:Int,
    val memNo:Int
)

/*
 * Receives the outcome of the member-info edit request: success values, or a code and a message.
 */
package kr.co.belvovel.data

interface MemberInfoEditListener {
    fun onInfoEditSuccess(name: String, phone: String, birth: String)
    fun onInfoEditFailed(code: String, msg: String)
}

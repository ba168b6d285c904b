/*
 * Carries the Android and iOS app version strings that the version endpoint returns as JSON.
 */
package kr.co.belvovel.model

data class VersionApp(
    val appVerAND: String,
    val appVerIOS: String
)

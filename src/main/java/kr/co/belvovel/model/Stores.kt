/*
 * Holds the store list response, which Gson builds from JSON as two lists of one Store shape: one
 * read from the point key and one from stamp.
 */
package kr.co.belvovel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Stores(
    @SerializedName("point")
    val point: List<Store>,
    val stamp: List<Store>
) {
    /**
     * Serializable, so a single store can go through Java serialization apart from its parent
     * lists.
     */
    data class Store(
        val companyNo: Int,
        val companyName: String,
        val address: String,
        val telNo: String,
        val cnt: Int,
        val gubun: String,
        val cuponCnt: Int,
        val fileThumb: String,
        val imagePath: String
    ) : Serializable
}

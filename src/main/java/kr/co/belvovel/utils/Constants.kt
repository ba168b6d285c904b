package kr.co.belvovel.utils

object Constants {

    // SERVER URL
    const val SERVER_MAIN_URL = "http://server.example/"

    // 포인트 VS 스탬프
    const val TYPE_POINT = "TYPE_POINT"
    /**
     * StoreListFragment checks only TYPE_POINT; this value falls to its else branch.
     */
    const val TYPE_STAMP = "TYPE_STAMP"

}

/*
 * Gson model of a user profile response that adds account, balance, ranking, task, store and
 * bookmaker-selection fields to BaseResponse. Each JSON key is bound to its property through
 * SerializedName, so Kotlin property names can change without affecting parsing, but the key
 * strings must match exactly. Every property is nullable and defaults to null, so a key the
 * payload omits stays null. The nested classes describe the VersionData object and the elements of
 * the two bookmaker lists.
 */
package com.quaviren.cesyd.model.response

import com.google.gson.annotations.SerializedName

class UserInfoResponse : BaseResponse() {

    @SerializedName("Account")
    var account: String? = null
    @SerializedName("AmountFund")
    var amountFund: Double? = null
    @SerializedName("Balance")
    var balance: Double? = null
    @SerializedName("BonusRank")
    var bonusRank: Int? = null
    @SerializedName("BonusRankChange")
    var bonusRankChange: Int? = null
    @SerializedName("ExchangeCount")
    var exchangeCount: Int? = null
    @SerializedName("ExchangeLimit")
    var exchangeLimit: Double? = null
    @SerializedName("FrozenFund")
    var frozenFund: Double? = null
    @SerializedName("GuessAge")
    var guessAge: Int? = null
    @SerializedName("HbAmountFund")
    var hbAmountFund: Double? = null
    /**
     * The key string is matched exactly as written, so the property keeps the same spelling.
     */
    @SerializedName("HbCound")
    var hbCound: Int? = null
    @SerializedName("HeadPic")
    var headPic: String? = null
    @SerializedName("IsAuthentication")
    var isAuthentication: Boolean? = null
    @SerializedName("IsSetBank")
    var isSetBank: Boolean? = null
    @SerializedName("IsSetPayPassword")
    var isSetPayPassword: Boolean? = null
    @SerializedName("MessageCount")
    var messageCount: Int? = null
    @SerializedName("Mobile")
    var mobile: String? = null
    @SerializedName("NickIsUpdate")
    var nickIsUpdate: Boolean? = null
    @SerializedName("NickName")
    var nickName: String? = null
    /**
     * The PK fields are drawn, lost and won counts plus a rank and its change. Each is read
     * through its own key.
     */
    @SerializedName("PKDrawed")
    var pKDrawed: Int? = null
    @SerializedName("PKLost")
    var pKLost: Int? = null
    @SerializedName("PKRank")
    var pKRank: Int? = null
    @SerializedName("PKRankChange")
    var pKRankChange: Int? = null
    @SerializedName("PKWon")
    var pKWon: Int? = null
    /**
     * The key must stay spelled exactly like this for the value to bind.
     */
    @SerializedName("PaperNameber")
    var paperNameber: String? = null
    @SerializedName("ReallyName")
    var reallyName: String? = null
    @SerializedName("StoreAddress")
    var storeAddress: String? = null
    @SerializedName("StoreName")
    var storeName: String? = null
    @SerializedName("StoreTel")
    var storeTel: String? = null
    @SerializedName("TasksAll")
    var tasksAll: Int? = null
    @SerializedName("TasksDone")
    var tasksDone: Int? = null
    @SerializedName("TotalBonus")
    var totalBonus: Double? = null
    @SerializedName("UserName")
    var userName: String? = null

    @SerializedName("VersionData")
    var versionData: VersionDataBean? = null

    @SerializedName("SelectedAsiaticBookmaker")
    var selectedAsiaticBookmaker: List<SelectedAsiaticBookmakerBean>? = null

    @SerializedName("SelectedEuropeanBookmaker")
    var selectedEuropeanBookmaker: List<SelectedEuropeanBookmakerBean>? = null

    /**
     * This class declares no properties, so Gson builds an empty instance for a VersionData object
     * and drops all of its contents. The property stays null when the key is absent.
     */
    class VersionDataBean


    /**
     * This class has the same three keys as SelectedEuropeanBookmakerBean but is a separate type,
     * so the Asian and European lists cannot be mixed.
     */
    class SelectedAsiaticBookmakerBean {
        @SerializedName("BookmakerId")
        var bookmakerId: Int? = null
        @SerializedName("OddsName")
        var oddsName: String? = null
        @SerializedName("Selected")
        var selected: Int? = null

    }

    class SelectedEuropeanBookmakerBean {

        @SerializedName("BookmakerId")
        var bookmakerId: Int? = null
        @SerializedName("OddsName")
        var oddsName: String? = null
        @SerializedName("Selected")
        var selected: Int? = null

    }
}

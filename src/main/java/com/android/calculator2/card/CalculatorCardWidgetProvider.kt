/*
 * Runs a two-field currency-conversion card. It keeps one row per card, matched by card id and
 * card index, in currency_card_info, and pushes a JSON payload to the card after each edit.
 * Lifecycle callbacks create a missing row (USD over CNY, 100 entered), re-read it on show and
 * delete it on unsubscribe. call takes button presses, loads the row through getCardInfoDB,
 * applies the edit and ends in refreshUi(card, info), which saves the row and calls
 * sendDataToCard. Rates come from the local currency database and are requested again through
 * sendRequest when missing or stale.
 */
package com.android.calculator2.card

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.ContentObserver
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.util.CurrencyQuery
import app.util.LocaleSeparators
import app.util.LogUtils as LogUtil
import app.util.NetworkUtils
import app.util.ResultCalculator
import app.util.WindowUtils
import com.android.calculator2.data.bean.Currency
import com.android.calculator2.ui.widget.ColorDisplay
import com.google.gson.Gson
import com.oneplus.calculator.R
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import config.ServerConfig
import database.CurrencyDao
import database.CurrencyDbHelper
import m3.CardDataSender
import m3.CardDbUtil
import m3.CardStatusUtil
import o2.CardDbHelper
import o2.DbRow
import org.json.JSONObject
import p2.CardInfo
import request.RateCallback
import request.RateRequest
import request.RateResponse
import request.RequestQueue
import java.lang.ref.WeakReference

/**
 * 计算器卡片 计算器小部件提供程序(汇率转换卡片)
 */

class CalculatorCardWidgetProvider : SeedlingCardWidgetProvider() {
    /**
     * Constants and the two volatile flags live here, so every provider instance in the process
     * reads and writes the same isCallToRequest and isCallRunning.
     */
    companion object {
        private const val TAG = "CalculatorCardWidgetProvider"
        /**
         * Page id given to each SeedlingCardOptions built in refreshCardData.
         */
        private const val DEFAULT_INDEX_PAGE_ID: String = "pages/index"

        //达到最大的输入长度
        private const val CURRENCY_NUMBER_MAX_LENGTH = 15

        //美金
        const val CURRENCY_NAME_USD = "USD"

        //人民币
        const val CURRENCY_NAME_CNY = "CNY"

        /**
         * Country codes handed to CurrencyQuery; createNewCardBD and initLocalDbToCardInfo take
         * field one's currency from the first and field two's from the second.
         */
        private const val MCC_USA = "310"    //美国    默认
        private const val MCC_CNY = "460"    //中国

        /**
         * Values stored in the focus_content column; addDbToInfo treats anything other than TOW,
         * an empty string included, as ONE.
         */
        const val FOCUS_POSITION_ONE = "ONE"
        const val FOCUS_POSITION_TOW = "TOW"

        /**
         * Time windows in milliseconds: 500 decides in isRefreshCardButNotRate whether a refresh
         * follows a press too closely, 5,000 spaces out requests in noRateClick, and 30,000
         * decides when call reports an active click.
         */
        private const val CLICK_TIME_MORE_THAN_1 = 500
        private const val CLICK_TIME_MORE_THAN_5 = 5000
        private const val CLICK_TIME_MORE_THAN_30 = 30000

        /**
         * Length bounds used by setNumberSize to pick a text size for a formatted number,
         * separators included.
         */
        private const val STR_LENGTH_8 = 8
        private const val STR_LENGTH_11 = 11
        private const val STR_LENGTH_14 = 14

        /**
         * Text of the clear_number column; addDbToInfo raises the clear flag only when the column
         * holds CLEAR_NUMBER_YES.
         */
        private const val CLEAR_NUMBER_YES = "1"
        private const val CLEAR_NUMBER_NO = "0"

        /**
         * WHERE clause binding card id, then card index; each single-card query, update and delete
         * on currency_card_info uses it, so a row is identified by that pair.
         */
        private const val SQL_UPDATE_STR = "card_id=? and card_index=?"

        /**
         * Passed to each CardStatusUtil report call.
         */
        const val SHOW_TOAST = 1
        /**
         * Code returned by the matcher for the currency_card_info path registered in init.
         */
        private const val CURRENCY_CARD_INFO = 1
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        // RateDialogActivity notifies it after storing a card's picked currencies.
        private const val PICKED_CURRENCY_URI =
            "content://com.android.calculator2.currency/card_query_currency_click_event"

        //汇率超过2小时没更新，再次请求汇率
        private const val RATE_REFRESH_MORE_THAN_30 = 2 * 60 * 60 * 1000

        /**
         * Defaults used by getRateUpdateTime when rate_update_time2 or rate_update_time is absent;
         * a zero time together with the placeholder date yields an empty string.
         */
        private const val RATE_DATE_DEFAULT = 0L
        private const val RATE_DATE_DEFAULT_OLD = "xxxx-xx-xx"

        //数字长度超过此值且以小数点结尾时，保留末尾的小数点
        private const val CURRENCY_NUMBER_ADD_POINT = 4

        //货币名称翻译以空格加三个字符结尾时，去掉末尾三个字符
        private const val CURRENCY_NAME_TRANSLATION_LENGTH = 3
        /**
         * Together with CURRENCY_NAME_TRANSLATION_LENGTH, sendDataToCard trims a translation whose
         * first space lies four characters from its end, that is, one ending in a space plus three
         * characters.
         */
        private const val CURRENCY_NAME_TRANSLATION_CUT_LENGTH = 4

        //上次请求汇率的时间，避免短时间内重复请求
        @Volatile
        private var isCallToRequest: Long = 0

        //call 正在运行时，refreshUi 不再更新数据
        @Volatile
        private var isCallRunning: Boolean = false

        /**
         * Runs once when the class is loaded and maps authority com.android.calculator2.card, path
         * currency_card_info, to code 1.
         */
        init {
            uriMatcher.addURI("com.android.calculator2.card",
                "currency_card_info", CURRENCY_CARD_INFO)
        }
    }

    /**
     * Created lazily by initOpenHelper and cleared by destroyInfo; mDb is this helper's writable
     * database and holds currency_card_info.
     */
    private var mOpenHelper: SQLiteOpenHelper? = null
    /**
     * Opened and closed together with the card database through initOpenHelper and destroyInfo.
     */
    private var openCurrencyHelper: CurrencyDbHelper? = null

    private var mDb: SQLiteDatabase? = null
    private var mCurrencyDb: SQLiteDatabase? = null
    /**
     * Built on the first sendRequest and reused for every later request until onDestroy sets it
     * back to null.
     */
    private var rateDataLoadListener: RateDataListener? = null
    /**
     * Language code passed to each CurrencyQuery lookup; set on subscribe, show and press, and
     * filled by initOpenHelper when null.
     */
    private var mDefaultLanguageCode: String? = null
    /**
     * Set in onSubscribed to the card most recently subscribed.
     */
    private var newCard: SeedlingCard? = null

    /**
     * Callback given to each RateRequest, and each of its methods only logs. It holds the provider
     * through a WeakReference, so a queued request does not keep the provider strongly reachable.
     */
    class RateDataListener(provider: CalculatorCardWidgetProvider, cardBean: SeedlingCard)
        : RateCallback {
        private val providerRef: WeakReference<CalculatorCardWidgetProvider>
        private val cardBean: SeedlingCard
        override fun onRequestStarted(requestType: Int) {
            LogUtil.debug(TAG, "onWait")
        }

        override fun onDataLoaded(requestType: Int) {
            LogUtil.debug(TAG, "onLoaded requestType=$requestType ")
            val widgetProvider: CalculatorCardWidgetProvider? = providerRef.get()
        }

        override fun onRateResponse(requestType: Int, error: RateResponse) {
            LogUtil.debug(TAG, "onError requestType=$requestType error=$error ")
        }

        override fun onServerOffline() {
            LogUtil.debug(TAG, "onDataOffLine")
        }

        init {
            providerRef = WeakReference(provider)
            this.cardBean = cardBean
        }
    }

    /**
     * The currency picker (RateDialogActivity) stores a card's two currencies as "<cardId>_src"
     * and "<cardId>_dst" in the preferences "default_mcc_name", then notifies PICKED_CURRENCY_URI.
     */
    private val pickedCurrencyObserver = object : ContentObserver(null) {
        // Each notification on the picked-currency URI rescans all cards; the change flag is
        // ignored.
        override fun onChange(selfChange: Boolean) {
            applyPickedCurrencies()
        }
    }

    override fun onCreate(): Boolean {
        // Registered for the exact picked-currency URI only (notifyForDescendants false), before
        // the base provider's own onCreate runs.
        getContext()?.contentResolver?.registerContentObserver(Uri.parse(PICKED_CURRENCY_URI),
            false, pickedCurrencyObserver)
        return super.onCreate()
    }

    /**
     * A card with a picked pair takes it into its row and is refreshed as when shown: rates re-read,
     * the other field reconverted, the data pushed. Each pick is used once.
     */
    private fun applyPickedCurrencies() {
        // Opens mDb if needed. The card_data of every row is collected first, so the cursor is
        // closed before any row is updated.
        initOpenHelper()
        val prefs = getContext()?.getSharedPreferences("default_mcc_name", Context.MODE_PRIVATE) ?: return
        val cards = ArrayList<SeedlingCard>()
        mDb?.query("currency_card_info", arrayOf("card_data"), null, null, null, null, null)?.use {
            while (it.moveToNext()) {
                // card_data holds the Gson JSON of the SeedlingCard the row was made for, which
                // gives the id and index used below.
                cards.add(Gson().fromJson(it.getString(0), SeedlingCard::class.java))
            }
        }
        for (card in cards) {
            val src = prefs.getString("${card.getCardId()}_src", null)
            val dst = prefs.getString("${card.getCardId()}_dst", null)
            // A card without both halves of a pick is left untouched.
            if (src.isNullOrEmpty() || dst.isNullOrEmpty()) {
                continue
            }
            // The keys are removed before the pick is applied, so a repeated notification finds
            // nothing and does not apply the same pick twice.
            prefs.edit().remove("${card.getCardId()}_src").remove("${card.getCardId()}_dst").apply()
            val values = ContentValues()
            values.put("currency_name_one", src)
            values.put("currency_name_tow", dst)
            // Only the two names change here. refreshUi then re-reads the row, reloads the new
            // pair's rates from the local database and reconverts the unfocused field, unless a
            // press is being handled at the same moment.
            mDb?.update("currency_card_info", values, SQL_UPDATE_STR,
                arrayOf("${card.getCardId()}", "${card.getCardIndex()}"))
            refreshUi(card)
        }
    }

    /**
     * 默认创建卡片调用
     */
    override fun onCardCreate(context: Context, card: SeedlingCard) {
        LogUtil.debug(TAG, "onCardCreate=")
    }

    /**
     * 卡片数据更新回调
     */
    override fun onUpdateData(context: Context, seedlingCardInfo: SeedlingCard, data: Bundle) {
        LogUtil.info(TAG, "收到卡片下发给业务方数据: $seedlingCardInfo,data = $data")
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        LogUtil.debug(TAG, "onCardObserve")
    }

    /**
     * 添加卡片
     */
    override fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {
        LogUtil.debug(TAG, "onSubscribed card=$seedlingCard")
        CardStatusUtil.reportSubscribed(context, SHOW_TOAST)
        newCard = seedlingCard
        mDefaultLanguageCode = WindowUtils.getCurrentLanguageCode(context)
        initOpenHelper()
        // getCardInfoDB with its defaults creates and pushes a default row on first subscription;
        // the CardInfo it returns is not used here.
        getCardInfoDB(seedlingCard)
    }

    /**
     * 显示卡片数据更新回调，需要显示卡片回调数据
     */
    override fun onShow(context: Context, seedlingCard: SeedlingCard) {
        LogUtil.debug(TAG, "onShow")
        // Without the provider's own context no database can be opened, so the show is ignored.
        if (getContext() == null) {
            LogUtil.debug(TAG, "onShow  context = null")
            return
        }
        mDefaultLanguageCode = WindowUtils.getCurrentLanguageCode(context)
        // While the privacy dialog is still pending, no rates are fetched. This card and every
        // other card listed by SeedlingTool get a row: a missing row is created with the first-use
        // hint, and an existing row is refreshed as first-use.
        if (WindowUtils.shouldShowPrivacyDialog(context)) {
            getCardInfoDBAll(seedlingCard)
            val cardBeans = ArrayList<SeedlingCard>()
            val seedlingCardMaps: MutableMap<String, List<SeedlingCard>> =
            SeedlingTool.getSeedlingCardMap()
            if (!seedlingCardMaps.isEmpty()) {
                for ((_, seedlingCardlist) in seedlingCardMaps) {
                    cardBeans.addAll(seedlingCardlist)
                }
                for (seedlingCardbean in cardBeans) {
                    // Other cards are told apart by card index alone; the shown card was handled
                    // just above.
                    if (seedlingCardbean.getCardIndex() == seedlingCard.getCardIndex()) {
                        continue
                    }
                    getCardInfoDBAll(seedlingCardbean)
                }
            }
        } else {
            // Normal path: reload the row, reconvert, save, push, and request rates if they are
            // older than two hours.
            refreshUi(seedlingCard)
        }
    }

    /**
     * 隐藏卡片
     */
    override fun onHide(context: Context, card: SeedlingCard) {
        LogUtil.debug(TAG, "onHide")
    }

    /**
     * 边框变化
     */
    override fun onSizeChanged(context: Context, card: SeedlingCard, newWidth: Int, newHeight: Int) {
        LogUtil.debug(TAG, "onSizeChanged")
        // Only makes sure the databases are open; the card is not redrawn for its new size.
        initOpenHelper()
    }

    /**
     * 删除卡片
     */
    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        LogUtil.debug(TAG, "onUnSubscribed")
        CardStatusUtil.reportUnsubscribed(context, SHOW_TOAST)
        initOpenHelper()
        // The row is deleted by card id and index once the databases are open.
        deleteCardInfo(card)
    }

    /**
     * 在显示状态下页面销毁或者无法正常显示时回调
     */
    override fun onDestroy(context: Context, seedlingCard: SeedlingCard) {
        LogUtil.debug(TAG, "onDestroy card=$seedlingCard")
        // Closes both databases. A later callback reopens them through initOpenHelper, and the
        // next sendRequest builds a new listener.
        destroyInfo()
        rateDataLoadListener = null
    }

    /**
     * 点击处理
     */
    override fun call(method: String, s: String?, bundle: Bundle?): Bundle? {
        LogUtil.debug(TAG, "call=$method")
        //配置开始运行
        if (getContext() == null) {
            LogUtil.debug(TAG, "call  context = null")
            // Without a context the press goes straight to the base class and isCallRunning is
            // never raised.
            return super.call(method, s, bundle)
        }
        // Stays raised for the whole press, so refreshUi(card) triggered by a show or a picked
        // pair skips its save and push. Each return below lowers it again, including after an
        // exception.
        isCallRunning = true

        // A press carries the card serialised as JSON under cardInfo; a missing value is mapped to
        // "0" and treated as an invalid card.
        val stringData: String = bundle?.getString("cardInfo") ?: "0"
        if ("0" == stringData || stringData.isEmpty()) {
            LogUtil.debug(TAG, "call  cardData = null")
            CardStatusUtil.reportCardInvalid(getContext(), SHOW_TOAST)
            isCallRunning = false
            return super.call(method, s, bundle)
        }
        val result = runCatching {
            // initCard parses that JSON. Because runCatching is inline, the return inside it
            // leaves call itself.
            val seedlingCard: SeedlingCard = initCard(bundle) ?: run {
                isCallRunning = false
                return super.call(method, s, bundle)
            }
            // Focus presses keep the stored rates and numbers as they are. Every other press first
            // re-reads both rates from the local database and reconverts the unfocused field, then
            // applies the edit.
            val needAgainRate = !(("OneCurrencyNumberClick" == method)
                    || ("TwoCurrencyNumberClick" == method))
            LogUtil.debug(TAG, "call  oldCardInfo needAgainRate = $needAgainRate  method = $method")

            mDefaultLanguageCode = WindowUtils.getCurrentLanguageCode(getContext())
            // 做获取卡片信息的操作
            val oldCardInfo = getCardInfoDB(seedlingCard, needAgainRate, false)
            LogUtil.debug(TAG, "call  oldCardInfo = $oldCardInfo")
            // An empty card id means getCardInfoDB found no row and has just created one, or its
            // query failed; the press is dropped after the card is reported invalid.
            if (oldCardInfo.getCardId().isNullOrEmpty()) {
                LogUtil.debug(TAG, "call  create new CardInfo data to DB")
                CardStatusUtil.reportCardInvalid(getContext(), SHOW_TOAST)
                isCallRunning = false
                return super.call(method, s, bundle)
            }
            // Built from the press extras and only logged; every edit works on oldCardInfo.
            val newCardInfo = parasExtras(bundle, seedlingCard)
            val currencyOneName = CurrencyQuery.getCurrencyByName(oldCardInfo.getOneCurrencyName(), getContext(),
                mDefaultLanguageCode)
            val currencyTowName = CurrencyQuery.getCurrencyByName(oldCardInfo.getTowCurrencyName(), getContext(),
                mDefaultLanguageCode)
            oldCardInfo.setOneCurrencyNameTranslation(currencyOneName.getCurrencyTranslation())
            oldCardInfo.setTowCurrencyNameTranslation(currencyTowName.getCurrencyTranslation())
            // getOldClick still holds the row's click_time here, so the gap is measured from the
            // previous stored press. Example: stored 100,000 and now 140,000 gives 40,000 >
            // 30,000, so an active click is reported.
            val clickTime = System.currentTimeMillis()

            if (clickTime - oldCardInfo.getOldClick() > CLICK_TIME_MORE_THAN_30) {
                CardStatusUtil.reportActiveClick(getContext(), SHOW_TOAST)
            }
            // The new press time is saved with the edit by refreshUi, and sendDataToCard and
            // refreshCardData also use it as the update time and the send key.
            oldCardInfo.setOldClick(clickTime)
            LogUtil.debug(TAG, "newCardInfo = $newCardInfo")
            // Runs before the edit so that a missing rate gets requested; the edit below still
            // goes ahead with whatever rate is stored.
            noRateClick(oldCardInfo, seedlingCard)
            callToCLick(method, seedlingCard, oldCardInfo)
        }
        // Any exception from the steps above ends here. It is only logged, and the base call still
        // runs.
        if (result.isFailure) {
            LogUtil.debug(TAG, "call onFailure")
        }
        isCallRunning = false
        return super.call(method, s, bundle)
    }

    /**
     * 没有汇率点击以后，去重新请求
     */
    private fun noRateClick(newCardInfo: CardInfo, seedlingCard: SeedlingCard) {
        // Both rates positive means conversions can run, so no request is made; a zero or negative
        // rate on either side leads to one.
        if (newCardInfo.getOneCurrencyRate() > 0.0 && newCardInfo.getTowCurrencyRate() > 0.0) {
            //有汇率无需再去请求，防止点击数字时请求
            return
        }

        if (NetworkUtils.isNetworkConnected(getContext())) {
            // isCallToRequest is shared by all instances, so a press on any card within five
            // seconds of the last request sends nothing. Example: last request at 10,000 and press
            // at 13,000 gives 3,000, not above 5,000, so no request.
            val removeNetworkTime = System.currentTimeMillis() - isCallToRequest
            if (removeNetworkTime > CLICK_TIME_MORE_THAN_5) {
                //已经点击 超过5s后 重新请求汇率
                isCallToRequest = System.currentTimeMillis()
                val oldCurrencyOne = newCardInfo.getOneCurrencyName()
                val oldCurrencyTow = newCardInfo.getTowCurrencyName()
                sendRequest(oldCurrencyOne, oldCurrencyTow, seedlingCard)
            }
        } else {
            // An offline press with a missing rate only shows the no-network toast; no request is
            // queued.
            toastNetWork()
        }
    }

    /**
     * 点击处理
     */
    private fun callToCLick(method: String, seedlingCard: SeedlingCard, newCardInfo: CardInfo) {
        LogUtil.debug(TAG, "callToCLick  oldCardInfo = $newCardInfo")
        // Maps the card's method name to one edit. An edit that changes the card ends in
        // refreshUi(card, info), which saves the row and pushes the payload; unknown names do
        // nothing.
        when (method) {
            "OneCurrencyNumberClick" -> {
                changeCurrencyFocus(seedlingCard, newCardInfo, true)
            }
            "TwoCurrencyNumberClick" -> {
                changeCurrencyFocus(seedlingCard, newCardInfo, false)
            }
            "Digit0" -> {
                addChar(seedlingCard, newCardInfo, "0")
            }
            "Digit1" -> {
                addChar(seedlingCard, newCardInfo, "1")
            }
            "Digit2" -> {
                addChar(seedlingCard, newCardInfo, "2")
            }
            "Digit3" -> {
                addChar(seedlingCard, newCardInfo, "3")
            }
            "Digit4" -> {
                addChar(seedlingCard, newCardInfo, "4")
            }
            "Digit5" -> {
                addChar(seedlingCard, newCardInfo, "5")
            }
            "Digit6" -> {
                addChar(seedlingCard, newCardInfo, "6")
            }
            "Digit7" -> {
                addChar(seedlingCard, newCardInfo, "7")
            }
            "Digit8" -> {
                addChar(seedlingCard, newCardInfo, "8")
            }
            "Digit9" -> {
                addChar(seedlingCard, newCardInfo, "9")
            }
            "Digit00" -> {
                // Appends "00" to a number, but on an empty or "0" field it leaves "0".
                addChar(seedlingCard, newCardInfo, "00")
            }
            "DigitPoint" -> {
                // Uses the locale's decimal separator, which is the same separator addChar and
                // insertFen look for.
                addChar(seedlingCard, newCardInfo, LocaleSeparators.getDecimalSeparatorCompat())
            }
            "DigitDelete" -> {
                deleteOneChar(seedlingCard, newCardInfo)
            }
            "DigitClear" -> {
                deleteAllChar(seedlingCard, newCardInfo)
            }
            "ExchangeCurrencyClick" -> {
                changeCurrencyButtonClick(seedlingCard, newCardInfo)
            }
            "EmtypButtonClick" -> {
                // Retry from the error view: requests the stored pair's rates directly, without
                // the five-second spacing or the network check of noRateClick.
                val oldCurrencyOne = newCardInfo.getOneCurrencyName()
                val oldCurrencyTow = newCardInfo.getTowCurrencyName()
                sendRequest(oldCurrencyOne, oldCurrencyTow, seedlingCard)
            }
            else -> {
            }
        }
    }

    /**
     * 初始化错误提示
     */
    fun initError(oldcardInfo: CardInfo) {
        // A first-use card keeps its privacy hint. Otherwise the hint depends on connectivity, and
        // errorType true (offline) later makes sendDataToCard label the button with
        // R.string.setting instead of R.string.card_return_http.
        if (!oldcardInfo.isFirst()) {
            //非第一次显示错误卡片
            oldcardInfo.setError(true)
            if (NetworkUtils.isNetworkConnected(getContext())) {
                oldcardInfo.setErrorHint(getContext()?.resources?.getString(R.string.card_currency_error))
                oldcardInfo.setErrorType(false)
            } else {
                oldcardInfo.setErrorHint(getContext()?.resources?.getString(R.string.card_network_hint))
                oldcardInfo.setErrorType(true)
            }
        }
        LogUtil.debug(TAG, "initError cardInfo = $oldcardInfo")
    }

    /**
     * 转换器标题更新时间显示
     */
    fun getUpdateTime(): String? {
        // Formats rate_update_tip_india_new with the result of getRateUpdateTime; returns null
        // when there is no context.
        var date: String? = getContext()?.resources?.getString(R.string.rate_update_tip_india_new)
        date = date?.let { String.format(it, getRateUpdateTime()) }
        return date
    }

    /**
     * 获取汇率更新时间
     */
    private fun getRateUpdateTime(): String? {
        // Reads the last rate update from convert_version_record: a millisecond time under
        // rate_update_time2, or else a stored date string under rate_update_time.
        val sharedPreferences: SharedPreferences? = getContext()?.getSharedPreferences(
            "convert_version_record",
            Context.MODE_PRIVATE)
        var day: String? = sharedPreferences?.getString(
            "rate_update_time", RATE_DATE_DEFAULT_OLD)
        val time: Long? = sharedPreferences?.getLong(
            "rate_update_time2", RATE_DATE_DEFAULT)
        // Cases: time 0 with the placeholder date gives ""; time 0 with any other date returns
        // that date; a nonzero time gives "" while currency_info_translation_version is unset
        // (-1), and the formatted date otherwise; with no context, time is null and null is
        // returned.
        if (time != null) {
            if (time == RATE_DATE_DEFAULT) {
                if (TextUtils.equals(day, RATE_DATE_DEFAULT_OLD)) {
                    return ""
                }
            } else {
                //如果是语言更新了 拿不到对应的 time
                day = if (sharedPreferences != null && sharedPreferences.getInt(
                        "currency_info_translation_version",
                        -1) == -1) {
                    ""
                } else {
                    WindowUtils.formatDate(time, getContext())
                }
                return day
            }
        }
        return day
    }

    /**
     * 从数据库获取数据
     */
    fun getCardInfoDBAll(seedlingCard: SeedlingCard) {
        LogUtil.debug(TAG, "getCardInfoDBAll cardId=${seedlingCard.getCardId()}")
        initOpenHelper()
        var cursor: Cursor? = null
        try {
            // If mDb could not be opened, the cursor is null and the card is handled as having no
            // row.
            cursor = mDb?.query("currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf("${seedlingCard.getCardId()}",
                    "${seedlingCard.getCardIndex()}"),
                null,
                null,
                null)

            //如果卡片有数据
            if (cursor != null && cursor.count != 0) {
                // An existing row is refreshed only while the privacy dialog is pending; otherwise
                // nothing happens here.
                if (WindowUtils.shouldShowPrivacyDialog(getContext())) {
                    refreshUi(seedlingCard)
                }
            } else {
                //不存在就创建
                LogUtil.debug(TAG, "SQLException = ${cursor?.count}")
                // createNewCardBD checks once more that no row exists before it inserts.
                cursor?.close()
                //创建 美元到人民币
                createNewCardBD(seedlingCard, initCardInfo(seedlingCard))
            }
        } catch (e: SQLException) {
            LogUtil.debug(TAG, "SQLException = $e")
        } finally {
            cursor?.close()
        }
    }

    /**
     * 从数据库获取数据
     */
    fun getCardInfoDB(seedlingCard: SeedlingCard, againRate: Boolean = true,
                       isRefresh: Boolean = false): CardInfo {
        // Returns the row as a CardInfo when the card has one. When it has none, it creates and
        // pushes a default card and returns an empty CardInfo whose card id callers test with
        // isNullOrEmpty. An SQLException also yields an empty CardInfo.
        LogUtil.debug(TAG, "getCardInfoDB againRate=$againRate refresh=$isRefresh")
        initOpenHelper()
        val info = CardInfo()
        var cursor: Cursor? = null
        try {
            cursor = mDb?.query("currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf("${seedlingCard.getCardId()}",
                    "${seedlingCard.getCardIndex()}"),
                null,
                null,
                null)
            //如果卡片有数据
            if (cursor != null && cursor.count != 0) {
                // While the privacy dialog is pending, the card is marked first-use with its hint,
                // which also keeps refreshUi from requesting rates.
                if (WindowUtils.shouldShowPrivacyDialog(getContext())) {
                    info.setFirst(true)
                    info.setErrorHint(getContext()?.resources?.getString(R.string.card_first_login_hint))
                }
                // Header fields come from the SeedlingCard. clickTime is the fallback press time
                // if click_time or refresh_time cannot be parsed.
                val clickTime = System.currentTimeMillis()
                info.setCardId("${seedlingCard.getCardId()}")
                info.setServiceId("${seedlingCard.getServiceId()}")
                info.setCardIndex("${seedlingCard.getCardIndex()}")
                info.setCardData("${Gson().toJson(seedlingCard)}")
                info.setLanguageCode(mDefaultLanguageCode)
                info.setOldClick(clickTime)
                // Normally one row matches; if more do, each is copied over the same info and the
                // last one wins.
                while (cursor.moveToNext()) {
                    LogUtil.debug(TAG, "getCardInfoDB2 againRate=$againRate")
                    addDbToInfo(cursor, info, clickTime, againRate, isRefresh)
                }
                return info
            } else {
                //创建 美元到人民币
                cursor?.close()
                createNewCardBD(seedlingCard, initCardInfo(seedlingCard))
                return info
            }
        } catch (e: SQLException) {
            LogUtil.debug(TAG, "SQLException = $e")
            cursor?.close()
            return CardInfo()
        } finally {
            cursor?.close()
        }
    }

    /**
     * 初始化一张新卡片的默认信息
     */
    private fun initCardInfo(seedlingCard: SeedlingCard): CardInfo {
        // Defaults for a new row: USD with 100 in field one, CNY in field two, focus on field one,
        // and the update time set to now. Rates and field two's number are left to
        // createNewCardBD.
        val clickTime = System.currentTimeMillis()
        val cardInfo = CardInfo()
        cardInfo.setCardId("${seedlingCard.getCardId()}")
        cardInfo.setServiceId("${seedlingCard.getServiceId()}")
        cardInfo.setCardIndex("${seedlingCard.getCardIndex()}")
        cardInfo.setCardData("${Gson().toJson(seedlingCard)}")
        cardInfo.setLanguageCode(mDefaultLanguageCode)
        cardInfo.setUpdateTime(clickTime)
        cardInfo.setOldClick(clickTime)
        cardInfo.setFocusPosition(FOCUS_POSITION_ONE)
        cardInfo.setRateCurrencyOrder(true)
        cardInfo.setOneCurrencyName(CURRENCY_NAME_USD)
        cardInfo.setTowCurrencyName(CURRENCY_NAME_CNY)
        cardInfo.setOneCurrencyNumber("100")
        return cardInfo
    }

    /**
     * 创建一张新的BD卡片
     */
    private fun createNewCardBD(seedlingCard: SeedlingCard, newCardInfo: CardInfo) {
        // Picks the first content of a new card from three states: privacy pending, online and
        // offline.
        LogUtil.debug(TAG, "createNewCardBD")
        val isRequest: Boolean
        // Privacy pending: first-use hint, and no request until the dialog is done.
        if (WindowUtils.shouldShowPrivacyDialog(getContext())) {
            // 第一次的 card
            newCardInfo.setFirst(true)
            newCardInfo.setErrorHint(getContext()?.resources?.getString(R.string.card_first_login_hint))
            isRequest = false
        } else if (NetworkUtils.isNetworkConnected(getContext())) {
            isRequest = true
            newCardInfo.setRateCurrencyOrder(true)
            // Online: the local USD-to-CNY rate and the currency for MCC_USA seed the card. It is
            // filled from the local database when the rate is positive or the currency name is
            // known, and keeps the defaults otherwise; either way a rate request follows the push.
            val currency: Double = CurrencyDao.getExchangeRate(getContext(), CURRENCY_NAME_USD, CURRENCY_NAME_CNY)
            val currencyOne: Currency =
                CurrencyQuery.getCurrency(MCC_USA, getContext(), mDefaultLanguageCode)
            if (currency > 0) {
                initLocalDbToCardInfo(newCardInfo, currencyOne)
            } else if (currencyOne.getCurrencyName() == null || currencyOne.getCurrencyName()?.length == 0) {
                // 货币名称为空，不初始化货币数据
            } else {
                initLocalDbToCardInfo(newCardInfo, currencyOne)
            }
        } else {
            isRequest = false
            // Offline: the card is filled only when both a positive rate and a currency name are
            // available; otherwise it shows the no-network error with errorType true.
            val currency: Double = CurrencyDao.getExchangeRate(getContext(), CURRENCY_NAME_USD, CURRENCY_NAME_CNY)
            val currencyOne: Currency =
                CurrencyQuery.getCurrency(MCC_USA, getContext(), mDefaultLanguageCode)
            if (currency > 0 && !currencyOne.getCurrencyName().isNullOrEmpty()) {
                initLocalDbToCardInfo(newCardInfo, currencyOne)
            } else {
                // 断网的状态
                newCardInfo.setError(true)
                newCardInfo.setErrorHint(getContext()?.resources?.getString(R.string.card_network_hint))
                newCardInfo.setErrorType(true)
            }
        }

        // Inserts only when no row for this id and index exists, so a repeated create adds no
        // duplicate; the card is pushed either way.
        if (queryTableSameCardIndex(seedlingCard)) {
            LogUtil.debug(TAG, "createNewCardBD cardInfo = $newCardInfo")
            mDb?.insert("currency_card_info", "", CardDbUtil.toContentValues(newCardInfo))
        }

        sendDataToCard(newCardInfo, seedlingCard, false)
        if (isRequest) {
            // Always requests USD/CNY, the pair of the defaults.
            sendRequest(CURRENCY_NAME_USD, CURRENCY_NAME_CNY, seedlingCard)
        }
    }

    /**
     * 查询数据库中是否已有该卡片，不存在时返回 true
     */
    fun queryTableSameCardIndex(seedlingCard: SeedlingCard): Boolean {
        // Returns true (insert) when no row matches, when mDb is not open so the cursor is null,
        // or when the query throws.
        var cursor: Cursor? = null
        try {
            cursor = mDb?.query("currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf("${seedlingCard.getCardId()}",
                    "${seedlingCard.getCardIndex()}"),
                null,
                null,
                null)
            //true 不存在就去插入
            return if (cursor != null && cursor.count > 0) {
                cursor.close()
                false
            } else {
                cursor?.close()
                true
            }
        } catch (e: SQLException) {
            LogUtil.info(TAG, "SQLException=$e")
            cursor?.close()
            return true
        }
    }

    /**
     * 用本地汇率初始化卡片的两种货币，第二种货币为中国的货币
     */
    fun initLocalDbToCardInfo(cardData: CardInfo, oneCurrency: Currency): CardInfo {
        // Field two is the currency for MCC_CNY, whatever oneCurrency is.
        val towCurrency: Currency = CurrencyQuery.getCurrencyByMcc(MCC_CNY, getContext(),
            mDefaultLanguageCode)

        // Both directions are read, so each field can be converted from the other with its own
        // rate and 1.0 as the second operand.
        val currencyOne: Double =
            CurrencyDao.getExchangeRate(getContext(), oneCurrency.getCurrencyName(), towCurrency.getCurrencyName())
        val currencyTow: Double =
            CurrencyDao.getExchangeRate(getContext(), towCurrency.getCurrencyName(), oneCurrency.getCurrencyName())
        cardData.setOneCurrencyName(oneCurrency.getCurrencyName())
        cardData.setTowCurrencyName(towCurrency.getCurrencyName())
        cardData.setOneCurrencyNameTranslation(oneCurrency.getCurrencyTranslation())
        cardData.setTowCurrencyNameTranslation(towCurrency.getCurrencyTranslation())
        cardData.setOneCurrencyRate(currencyOne)
        cardData.setTowCurrencyRate(currencyTow)
        // The number is reset to 100 here, and field two is computed from it with the one-to-two
        // rate.
        cardData.setOneCurrencyNumber("100")
        val numberOne = cardData.getOneCurrencyNumber()
        val numberTow = calculateCurrencyRateUnit(numberOne, currencyOne, 1.0)
        cardData.setTowCurrencyNumber(numberTow)
        return cardData
    }

    /**
     * 将数据库记录填充到卡片信息
     */
    fun addDbToInfo(cursor: Cursor, cardInfo: CardInfo, clickTime: Long,
                    againRate: Boolean = true, isRefresh: Boolean = false): CardInfo {
        // Copies one row into cardInfo and refreshes it: field one's currency must still be known,
        // the rates may be re-read, and the unfocused field may be reconverted.
        val dbRow = initAddDbToInfo(cursor)
        val oldCurrencyOne = CurrencyQuery.getCurrencyByName(dbRow.getOneCurrencyName(), getContext(),
            mDefaultLanguageCode)
        // An unknown first currency leaves cardInfo with only its header fields, plus the error
        // hint from initError.
        if (oldCurrencyOne.getCurrencyName() == null || oldCurrencyOne.getCurrencyName()?.length == 0) {
            initError(cardInfo)
            return cardInfo
        }
        // A stored clear flag carries into the info, so the next digit still replaces both fields.
        if (dbRow.getClearNumber() == CLEAR_NUMBER_YES) {
            cardInfo.setClearNumber(true)
        }
        val oldClick = cardInfo.isClearNumber()
        val oldRefresh = dbRow.getOldClick()
        // False only for a show-driven refresh arriving within 500 ms of a press that left the
        // clear flag set; in that case the stored numbers are kept.
        val isRefreshCardButNotRate = isRefreshCardButNotRate(oldClick, oldRefresh, isRefresh)

        val oldCurrencyTow = CurrencyQuery.getCurrencyByName(dbRow.getTowCurrencyName(), getContext(),
            mDefaultLanguageCode)
        if (againRate) {
            //如果不是切换焦点的点击，就重新获取汇率
            dbRow.setOneCurrencyRate(CurrencyDao.getExchangeRate(getContext(), oldCurrencyOne.getCurrencyName(),
                oldCurrencyTow.getCurrencyName()))
            dbRow.setTowCurrencyRate(CurrencyDao.getExchangeRate(getContext(), oldCurrencyTow.getCurrencyName(),
                oldCurrencyOne.getCurrencyName()))
        }
        // With focus on field two, field one is derived from field two using the two-to-one rate.
        // Any other focus value, empty included, becomes field one and drives field two.
        if (dbRow.getFocusPosition().isNotEmpty() && dbRow.getFocusPosition() == FOCUS_POSITION_TOW) {
            if (againRate && isRefreshCardButNotRate) {
                val numberTow = dbRow.getTowCurrencyNumber()
                dbRow.setOneCurrencyNumber(
                    calculateCurrencyRateUnit(numberTow, dbRow.getTowCurrencyRate(), 1.0))
            }
            dbRow.setFocusPosition(FOCUS_POSITION_TOW)
            // rateCurrencyOrder mirrors the focus: true means field one is the one being typed.
            cardInfo.setRateCurrencyOrder(false)
        } else {
            if (againRate && isRefreshCardButNotRate) {
                val numberOne = dbRow.getOneCurrencyNumber()
                dbRow.setTowCurrencyNumber(
                    calculateCurrencyRateUnit(numberOne, dbRow.getOneCurrencyRate(), 1.0))
            }
            dbRow.setFocusPosition(FOCUS_POSITION_ONE)
            cardInfo.setRateCurrencyOrder(true)
        }

        cardInfo.setFocusPosition(dbRow.getFocusPosition())
        cardInfo.setOneCurrencyName(dbRow.getOneCurrencyName())
        cardInfo.setTowCurrencyName(dbRow.getTowCurrencyName())
        cardInfo.setOneCurrencyNameTranslation(oldCurrencyOne.getCurrencyTranslation())
        cardInfo.setTowCurrencyNameTranslation(oldCurrencyTow.getCurrencyTranslation())
        cardInfo.setOneCurrencyRate(dbRow.getOneCurrencyRate())
        cardInfo.setTowCurrencyRate(dbRow.getTowCurrencyRate())
        cardInfo.setOneCurrencyNumber(dbRow.getOneCurrencyNumber())
        cardInfo.setTowCurrencyNumber(dbRow.getTowCurrencyNumber())
        // click_time and refresh_time are stored as text. If either fails to parse, the press time
        // falls back to clickTime and the update time to 0, which makes refreshUi request rates
        // unless the card is first-use.
        try {
            cardInfo.setOldClick(dbRow.getOldClick().toLong())
            cardInfo.setUpdateTime(dbRow.getOldRefresh().toLong())
        } catch (e: NumberFormatException) {
            cardInfo.setOldClick(clickTime)
            cardInfo.setUpdateTime(0)
        }
        return cardInfo
    }

    /**
     * 判断是不是应该刷新汇率
     */
    private fun isRefreshCardButNotRate(oldClick: Boolean, oldClickTime: String,
                                         refresh: Boolean): Boolean {
        LogUtil.debug(TAG,
            "isRefreshCardButNotRate clearNumber = $oldClick  oldClick = $oldClickTime  refresh=$refresh")
        // Example: clear flag set, refresh true, click_time 1,000,000 and now 1,000,300 gives 300
        // < 500, so the method returns false and nothing is reconverted. A click_time that is not
        // a number counts as long ago.
        var removeClickTimeFlag = false

        try {
            val clickTime = System.currentTimeMillis()
            val removeClickTime = clickTime - oldClickTime.toLong()
            removeClickTimeFlag = removeClickTime < CLICK_TIME_MORE_THAN_1
        } catch (e: NumberFormatException) {
            LogUtil.debug(TAG, "isRefreshCardButNotRate NumberFormatException")
        }
        return !(oldClick && refresh && removeClickTimeFlag)
    }

    /**
     * Reads the row column by column. A column missing from the cursor leaves the DbRow default,
     * and null text becomes "" for focus and clear flag, or "0" for the two times. Names and
     * numbers are taken as stored, null included.
     */
    private fun initAddDbToInfo(cursor: Cursor): DbRow {
        val dbRow = DbRow()
        var columnIndexOne = cursor.getColumnIndex("currency_name_one")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setOneCurrencyName(content)
        }
        columnIndexOne = cursor.getColumnIndex("currency_name_tow")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setTowCurrencyName(content)
        }
        columnIndexOne = cursor.getColumnIndex("currency_name_one_number")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setOneCurrencyNumber(content)
        }
        columnIndexOne = cursor.getColumnIndex("currency_name_tow_number")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setTowCurrencyNumber(content)
        }
        columnIndexOne = cursor.getColumnIndex("focus_content")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setFocusPosition(content ?: "")
        }
        columnIndexOne = cursor.getColumnIndex("click_time")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setOldClick(content ?: "0")
        }
        columnIndexOne = cursor.getColumnIndex("refresh_time")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setOldRefresh(content ?: "0")
        }
        columnIndexOne = cursor.getColumnIndex("clear_number")
        if (columnIndexOne >= 0) {
            val content = cursor.getString(columnIndexOne)
            dbRow.setClearNumber(content ?: "")
        }
        columnIndexOne = cursor.getColumnIndex("rate_one_to_two")
        if (columnIndexOne >= 0) {
            val content = cursor.getDouble(columnIndexOne)
            dbRow.setOneCurrencyRate(content)
        }
        columnIndexOne = cursor.getColumnIndex("rate_two_to_one")
        if (columnIndexOne >= 0) {
            val content = cursor.getDouble(columnIndexOne)
            dbRow.setTowCurrencyRate(content)
        }
        return dbRow
    }

    /**
     * 刷新 UI 界面，保存并发送卡片数据
     */
    private fun refreshUi(seedlingCard: SeedlingCard, oldCardInfo: CardInfo) {
        // Saves info as the row and pushes it; each edit ends here, so the database and the card
        // receive the same CardInfo.
        initOpenHelper()
        if (oldCardInfo.getOneCurrencyNameTranslation() == "" || oldCardInfo.getTowCurrencyNameTranslation() == "") {
            val oldCurrencyOne = CurrencyQuery.getCurrencyByName(oldCardInfo.getOneCurrencyNameTranslation(),
                getContext(), mDefaultLanguageCode)
            val oldCurrencyTow = CurrencyQuery.getCurrencyByName(oldCardInfo.getTowCurrencyNameTranslation(),
                getContext(), mDefaultLanguageCode)
            oldCardInfo.setOneCurrencyNameTranslation(oldCurrencyOne.getCurrencyTranslation())
            oldCardInfo.setTowCurrencyNameTranslation(oldCurrencyTow.getCurrencyTranslation())
        }

        LogUtil.debug(TAG, "refreshUi  info=$oldCardInfo")
        val dbValues = CardDbUtil.toContentValues(oldCardInfo)

        LogUtil.debug(TAG, "refreshUi  info=$dbValues")
        // Matches the row by the info's card id and index, which getCardInfoDB copied from the
        // SeedlingCard.
        mDb?.update("currency_card_info",
            dbValues,
            SQL_UPDATE_STR,
            arrayOf("${oldCardInfo.getCardId()}", "${oldCardInfo.getCardIndex()}"))

        sendDataToCard(oldCardInfo, seedlingCard, false)
    }

    /**
     * 刷新 UI 界面，针对卡片显示
     */
    private fun refreshUi(seedlingCard: SeedlingCard) {
        // Show-driven refresh: getCardInfoDB with againRate and isRefresh re-reads rates and
        // reconverts, then the row is saved and pushed unless a press is being handled.
        LogUtil.debug(TAG, "refreshUi  card=$seedlingCard")
        val oldCardInfo = getCardInfoDB(seedlingCard, true, true)
        // An empty id means the row was just created and already pushed by createNewCardBD, or the
        // query failed.
        if (oldCardInfo.getCardId().isNullOrEmpty()) {
            CardStatusUtil.reportCardInvalid(getContext(), SHOW_TOAST)
            LogUtil.debug(TAG, "refreshUi  create new cardInfo to DB")
        } else {
            // While call runs, this refresh neither saves nor pushes, so it cannot overwrite the
            // press being applied; the stale-rate check below still runs.
            if (isCallRunning) {
                //如果call 正在运行，那么终止此次数据的更新
            } else {
                val oldCurrencyOne = CurrencyQuery.getCurrencyByName(oldCardInfo.getOneCurrencyName(), getContext(),
                    mDefaultLanguageCode)
                val oldCurrencyTow = CurrencyQuery.getCurrencyByName(oldCardInfo.getTowCurrencyName(), getContext(),
                    mDefaultLanguageCode)
                oldCardInfo.setOneCurrencyNameTranslation(oldCurrencyOne.getCurrencyTranslation())
                oldCardInfo.setTowCurrencyNameTranslation(oldCurrencyTow.getCurrencyTranslation())

                LogUtil.debug(TAG, "onShow refreshUi  info=$oldCardInfo")
                val dbValues = CardDbUtil.toContentValues(oldCardInfo)
                LogUtil.debug(TAG, "onShow refreshUi  dbInfo=$dbValues")
                mDb?.update("currency_card_info",
                    dbValues,
                    SQL_UPDATE_STR,
                    arrayOf("${oldCardInfo.getCardId()}",
                        "${oldCardInfo.getCardIndex()}"))

                sendDataToCard(oldCardInfo, seedlingCard, false)
            }
            // Example: update time 1,000,000 and now 8,300,000 gives 7,300,000 > 7,200,000 (two
            // hours), so the pair is requested; first-use cards never request here.
            val nowTime = System.currentTimeMillis()
            val clickTime: Long = oldCardInfo.getUpdateTime().toLong()
            val intervalTime = (nowTime - clickTime)
            // 汇率超过2小时没更新，就去更新汇率
            if (!oldCardInfo.isFirst() && intervalTime > RATE_REFRESH_MORE_THAN_30) {
                val oldCurrencyOne = oldCardInfo.getOneCurrencyName()
                val oldCurrencyTow = oldCardInfo.getTowCurrencyName()
                sendRequest(oldCurrencyOne, oldCurrencyTow, seedlingCard)
            }
        }
    }

    /**
     * 添加数据
     */
    private fun addChar(seedlingCard: SeedlingCard, oldCardInfo: CardInfo, textAdd: String) {
        // Edits the focused field with one key and reconverts the other field; the separator is
        // the locale's decimal separator.
        val point: String = LocaleSeparators.getDecimalSeparatorCompat()
        var dbInfo: CardInfo = oldCardInfo
        val clearNumberOneClick: Boolean = dbInfo.isClearNumber()
        // After a focus switch the clear flag is set, so the first key starts from "0" on both
        // fields instead of appending to the previous number.
        if (clearNumberOneClick) {
            dbInfo.setOneCurrencyNumber("0")
            dbInfo.setTowCurrencyNumber("0")
            dbInfo.setClearNumber(false)
        }
        if (dbInfo.isRateCurrencyOrder()) {
            val oldCurrencyNumberOne: String = dbInfo.getOneCurrencyNumber()
            // A field holding only the separator takes no key, and neither does a second
            // separator.
            if (oldCurrencyNumberOne.contentEquals(point)) {
                return
            }
            if (dbInfo.getOneCurrencyNumber().contains(point) && point == textAdd) {
                return
            }
            val currencyNumberOneSum: Int? = dbInfo.getOneCurrencyNumber()?.length
            val flag = currencyNumberOneSum == null || currencyNumberOneSum == 0
            // A non-empty field whose normalised length is already 15 or more refuses the key and
            // shows the max-length toast on the main thread. Nothing is saved, so a clear-flag
            // reset made above is not stored.
            if (!flag && dbInfo.getOneCurrencyNumber()
                    ?.let { ColorDisplay.normalizeInput(it).length } ?: 0 >= CURRENCY_NUMBER_MAX_LENGTH) {
                Handler(Looper.getMainLooper()).post {
                    WindowUtils.makeCustomToast(getContext()!!, getContext()!!.resources.getString(R.string.max_bit_input))
                        .show()
                }
                return
            }
            // An empty, "0" or "ERROR!" field is replaced, not appended to: "00" gives "0", the
            // separator gives "0" plus the separator, and a digit gives itself. Example: "0" plus
            // "5" gives "5", while "12" plus "00" gives "1200".
            if (flag || dbInfo.getOneCurrencyNumber() == "0" || dbInfo.getOneCurrencyNumber() == "ERROR!") {
                if (textAdd == "00") {
                    dbInfo.setOneCurrencyNumber("0")
                } else if (textAdd == point) {
                    dbInfo.setOneCurrencyNumber("0" + textAdd)
                } else {
                    dbInfo.setOneCurrencyNumber(textAdd)
                }
            } else {
                val newIndex = (dbInfo.getOneCurrencyNumber() ?: "") + textAdd
                dbInfo.setOneCurrencyNumber(newIndex)
            }
            // Field two is recomputed from field one with the one-to-two rate and 1.0, as in every
            // conversion here.
            val currencyNumberTow =
                ResultCalculator.calculateRatio(dbInfo.getOneCurrencyNumber(), dbInfo.getOneCurrencyRate(), 1.0, true)
            dbInfo.setTowCurrencyNumber(currencyNumberTow)
        } else {
            // The same rules apply, mirrored, for field two, which is converted back with the
            // two-to-one rate.
            val oldCurrencyNumberTow: String = dbInfo.getTowCurrencyNumber()
            if (oldCurrencyNumberTow.contentEquals(point)) {
                return
            }
            if (dbInfo.getTowCurrencyNumber().contains(point) && point == textAdd) {
                return
            }

            val currencyNumberTowSum: Int? = dbInfo.getTowCurrencyNumber()?.length
            val flag = currencyNumberTowSum == null || currencyNumberTowSum == 0
            if (!flag && dbInfo.getTowCurrencyNumber()
                    ?.let { ColorDisplay.normalizeInput(it).length } ?: 0 >= CURRENCY_NUMBER_MAX_LENGTH) {
                Handler(Looper.getMainLooper()).post {
                    WindowUtils.makeCustomToast(getContext()!!, getContext()!!.resources.getString(R.string.max_bit_input))
                        .show()
                }
                return
            }

            if (flag || dbInfo.getTowCurrencyNumber() == "0" || dbInfo.getTowCurrencyNumber() == "ERROR!") {
                if (textAdd == "00") {
                    dbInfo.setTowCurrencyNumber("0")
                } else if (textAdd == LocaleSeparators.getDecimalSeparatorCompat()) {
                    dbInfo.setTowCurrencyNumber("0$textAdd")
                } else {
                    dbInfo.setTowCurrencyNumber(textAdd)
                }
            } else {
                val newIndex = (dbInfo.getTowCurrencyNumber() ?: "") + textAdd
                dbInfo.setTowCurrencyNumber(newIndex)
            }
            val currencyNumberOne =
                ResultCalculator.calculateRatio(dbInfo.getTowCurrencyNumber(), dbInfo.getTowCurrencyRate(), 1.0, true)
            dbInfo.setOneCurrencyNumber(currencyNumberOne)
        }
        // Saves and pushes the result; the early returns above leave both the row and the card as
        // they were.
        refreshUi(seedlingCard, dbInfo)
    }

    /**
     * 首次使用时显示提示
     */
    private fun addUserKnow(seedlingCard: SeedlingCard, cardInfo: CardInfo) {
        // Marks the card first-use with its hint, then saves and pushes it.
        cardInfo.setFirst(true)
        cardInfo.setErrorHint(getContext()?.resources?.getString(R.string.card_first_login_hint))
        refreshUi(seedlingCard, cardInfo)
    }

    /**
     * 删除一个字符
     */
    private fun deleteOneChar(seedlingCard: SeedlingCard, oldCardInfo: CardInfo) {
        // Removes the last character of the focused field. An empty or "0" field is ignored, a
        // one-character field resets both fields to "0", and otherwise the other field is
        // reconverted. Example: "125" becomes "12"; "7" becomes "0" and field two becomes "0" too.
        var dbInfo: CardInfo = oldCardInfo
        if (dbInfo.isRateCurrencyOrder()) {
            val oldCurrencyNumberOne: String? = dbInfo.getOneCurrencyNumber()
            if (oldCurrencyNumberOne.isNullOrEmpty() || oldCurrencyNumberOne == "0") {
                return
            }

            if (dbInfo.getOneCurrencyNumber().length == 1) {
                dbInfo.setOneCurrencyNumber("0")
                dbInfo.setTowCurrencyNumber("0")
            } else {
                val newIndex: String = dbInfo.getOneCurrencyNumber()
                    .substring(0, dbInfo.getOneCurrencyNumber().length - 1)
                dbInfo.setOneCurrencyNumber(newIndex)
                val currencyNumberTow =
                    ResultCalculator.calculateRatio(dbInfo.getOneCurrencyNumber(), dbInfo.getOneCurrencyRate(), 1.0, true)
                dbInfo.setTowCurrencyNumber(currencyNumberTow)
            }
        } else {
            val oldCurrencyNumberTow: String? = oldCardInfo.getTowCurrencyNumber()
            if (oldCurrencyNumberTow.isNullOrEmpty() || oldCurrencyNumberTow == "0") {
                return
            }
            if (dbInfo.getTowCurrencyNumber().length == 1) {
                dbInfo.setOneCurrencyNumber("0")
                dbInfo.setTowCurrencyNumber("0")
            } else {
                val newIndex: String = dbInfo.getTowCurrencyNumber()
                    .substring(0, dbInfo.getTowCurrencyNumber().length - 1)
                dbInfo.setTowCurrencyNumber(newIndex)
                val currencyNumberOne =
                    ResultCalculator.calculateRatio(dbInfo.getTowCurrencyNumber(), dbInfo.getTowCurrencyRate(), 1.0, true)
                dbInfo.setOneCurrencyNumber(currencyNumberOne)
            }
        }
        refreshUi(seedlingCard, dbInfo)
    }

    /**
     * 清空输入
     */
    private fun deleteAllChar(seedlingCard: SeedlingCard, oldCardInfo: CardInfo) {
        LogUtil.debug(TAG, "deleteAllChar")
        // Resets both fields to "0" only when the focused field holds something other than "0", so
        // clearing an empty card saves and pushes nothing.
        var dbInfo: CardInfo = oldCardInfo
        if (dbInfo.isRateCurrencyOrder()) {
            val oldCurrencyNumberCurrent: String? = dbInfo.getOneCurrencyNumber()
            if (oldCurrencyNumberCurrent.isNullOrEmpty() || oldCurrencyNumberCurrent == "0") {
                return
            }
        } else {
            val oldCurrencyNumberCurrent: String? = dbInfo.getTowCurrencyNumber()
            if (oldCurrencyNumberCurrent.isNullOrEmpty() || oldCurrencyNumberCurrent == "0") {
                return
            }
        }
        dbInfo.setOneCurrencyNumber("0")
        dbInfo.setTowCurrencyNumber("0")
        refreshUi(seedlingCard, dbInfo)
    }

    /**
     * 切换焦点，切换数字
     */
    private fun changeCurrencyFocus(seedlingCard: SeedlingCard, oldCardInfo: CardInfo,
                                     focusPositionOne: Boolean) {
        // Pressing the field that already has focus does nothing. Otherwise the order flag and
        // focus_content both move, and the clear flag is set so the next digit starts a new
        // number; the numbers themselves stay.
        var dbInfo: CardInfo = oldCardInfo
        if (dbInfo.isRateCurrencyOrder() == focusPositionOne) {
            return
        }

        dbInfo.setRateCurrencyOrder(focusPositionOne)
        dbInfo.setClearNumber(true)
        if (focusPositionOne) {
            dbInfo.setFocusPosition(FOCUS_POSITION_ONE)
        } else {
            dbInfo.setFocusPosition(FOCUS_POSITION_TOW)
        }
        refreshUi(seedlingCard, dbInfo)
    }

    /**
     * 切换按钮，交换两种货币的数据并重新计算
     */
    private fun changeCurrencyButtonClick(seedlingCard: SeedlingCard, oldCardInfo: CardInfo) {
        // Swaps names, rates and translations between the fields but leaves both numbers in place;
        // the focused number is then read in its new currency and the other field is reconverted.
        var dbInfo: CardInfo = oldCardInfo
        LogUtil.debug(TAG, "changeCurrencyButtonClick   $dbInfo.isRateCurrencyOrder")
        val tempCurrencyOneName = dbInfo.getOneCurrencyName()
        val tempCurrencyRateOne = dbInfo.getOneCurrencyRate()
        val tempCurrencyNameOneTranslation = dbInfo.getOneCurrencyNameTranslation()
        dbInfo.setOneCurrencyName(dbInfo.getTowCurrencyName())
        dbInfo.setTowCurrencyName(tempCurrencyOneName)
        dbInfo.setOneCurrencyRate(dbInfo.getTowCurrencyRate())
        dbInfo.setTowCurrencyRate(tempCurrencyRateOne)
        dbInfo.setOneCurrencyNameTranslation(dbInfo.getTowCurrencyNameTranslation())
        dbInfo.setTowCurrencyNameTranslation(tempCurrencyNameOneTranslation)
        LogUtil.debug(TAG, "changeCurrencyButtonClick  info=$dbInfo")
        var numberOne: String?
        var numberTow: String?
        if (dbInfo.isRateCurrencyOrder()) {
            // Example: focus on field one holding "100", USD over CNY. After the swap, field one
            // is CNY 100 and field two is recomputed with the CNY-to-USD rate. An empty or "0"
            // focused field sets both fields to "0".
            numberOne = dbInfo.getOneCurrencyNumber()
            val flag1 = numberOne.isNullOrEmpty() || numberOne == "0"
            if (flag1) {
                dbInfo.setOneCurrencyNumber("0")
                dbInfo.setTowCurrencyNumber("0")
            } else {
                numberTow = ResultCalculator.calculateRatio(dbInfo.getOneCurrencyNumber(), dbInfo.getOneCurrencyRate(), 1.0, true)
                dbInfo.setTowCurrencyNumber(numberTow)
            }
        } else {
            numberOne = dbInfo.getTowCurrencyNumber()
            val flag1 = numberOne.isNullOrEmpty() || numberOne == "0"
            if (flag1) {
                dbInfo.setOneCurrencyNumber("0")
                dbInfo.setTowCurrencyNumber("0")
            } else {
                numberTow = ResultCalculator.calculateRatio(dbInfo.getTowCurrencyNumber(), dbInfo.getTowCurrencyRate(), 1.0, true)
                dbInfo.setOneCurrencyNumber(numberTow)
            }
        }

        refreshUi(seedlingCard, dbInfo)
    }

    /**
     * 计算对应的货币的数值，保留多少位小数
     */
    private fun calculateCurrencyRateUnit(changedRate: String, currencyRateOne: Double,
                                  currencyRateTow: Double): String {
        // The row-loading paths convert through the same ResultCalculator call as the key paths,
        // with the final flag true.
        return ResultCalculator.calculateRatio(changedRate, currencyRateOne, currencyRateTow, true)
    }

    /**
     * 发送请求
     */
    private fun sendRequest(oldCurrencyOne: String?, oldCurrencyTow: String?, seedlingCard: SeedlingCard) {
        // The listener is built with the first card seen and reused for later cards. It only logs,
        // so no card is updated from its callbacks.
        if (rateDataLoadListener == null) {
            rateDataLoadListener = RateDataListener(this, seedlingCard)
        }
        var rateRequest: RateRequest? = null
        // If either currency name is empty, request type 1 uses the currency URL. Otherwise type 4
        // uses the rate URL, with the pair passed in the src and dst parameters.
        if (TextUtils.isEmpty(oldCurrencyOne) || TextUtils.isEmpty(oldCurrencyTow)) {
            rateRequest =
                RateRequest(getContext(), 1, ServerConfig.getInstance().getDefaultRateUrl(),
                    rateDataLoadListener)
        } else {
            LogUtil.debug(TAG, "sendRequest src = $oldCurrencyOne , DST = $oldCurrencyTow")
            rateRequest =
                RateRequest(getContext(), 4, ServerConfig.getInstance().getCurrencyRateUrl(),
                    rateDataLoadListener)
            rateRequest.getParams()["src"] = oldCurrencyOne
            rateRequest.getParams()["dst"] = oldCurrencyTow
        }
        // Handed to the shared RequestQueue singleton.
        RequestQueue.getInstance().add(rateRequest!!)
    }

    //提示无网络
    private fun toastNetWork() {
        // Posted to the main looper, so the toast is built on the main thread whichever thread
        // calls this.
        Handler(Looper.getMainLooper()).post {
            WindowUtils.makeCustomToast(getContext()!!, getContext()!!.resources.getString(R.string.no_network_connect))
                .show()
        }
    }

    /**
     * 初始化卡片
     */
    private fun initCard(bundle: Bundle?): SeedlingCard? {
        // Parses the press's cardInfo JSON into a SeedlingCard. A missing value or a parse failure
        // reports the card invalid and returns null.
        val stringData: String
        val cardDataString = bundle?.getString("cardInfo")
        stringData = cardDataString ?: "0"
        var mSeedlingCard: SeedlingCard? = null
        if ("0" != stringData) {
            val newSeedlingCard = runCatching {
                mSeedlingCard = Gson().fromJson(stringData, SeedlingCard::class.java)
            }
            if (newSeedlingCard.isFailure) {
                LogUtil.debug(TAG, "call  JsonSyntaxException")
                CardStatusUtil.reportCardInvalid(getContext(), SHOW_TOAST)
                return null
            }
        } else {
            LogUtil.debug(TAG, "call  cardData = null")
            CardStatusUtil.reportCardInvalid(getContext(), SHOW_TOAST)
            return null
        }
        return mSeedlingCard
    }

    /**
     * 初始化
     */
    fun initOpenHelper() {
        // Each helper and its writable database are assigned together, so after destroyInfo the
        // next call opens both databases again.
        if (openCurrencyHelper == null) {
            openCurrencyHelper = CurrencyDbHelper(getContext()).also {
                mCurrencyDb = it.writableDatabase
            }
        }

        if (mOpenHelper == null) {
            mOpenHelper = CardDbHelper(getContext()).also {
                mDb = it.writableDatabase
            }
        }

        // Filled only when null; callbacks that need the current language set it themselves.
        if (mDefaultLanguageCode == null) {
            mDefaultLanguageCode = WindowUtils.getCurrentLanguageCode(getContext())
        }
    }

    /**
     * 从数据库删除该卡片
     */
    fun deleteCardInfo(seedlingCard: SeedlingCard) {
        LogUtil.debug(TAG, "deleteCardInfo")
        // Holds the number of deleted rows, or null when mDb is not open; it is only logged.
        val number: Int? = mDb?.delete("currency_card_info",
            SQL_UPDATE_STR,
            arrayOf("${seedlingCard.getCardId()}",
                "${seedlingCard.getCardIndex()}"))
        val cardId = seedlingCard.getCardIndex()
        LogUtil.debug(TAG, "number = $number    $cardId")
    }

    /**
     * 解析点击时传入的卡片数据
     */
    fun parasExtras(bundle: Bundle?, seedlingCard: SeedlingCard): CardInfo {
        // Builds a CardInfo from the extras the card sent with the press. A missing name, number
        // or translation becomes a single space, and the order flag is true only for the string
        // "true".
        val cardInfo = CardInfo()
        cardInfo.setCardId("${seedlingCard.getCardId()}")
        cardInfo.setServiceId("${seedlingCard.getServiceId()}")
        cardInfo.setCardIndex("${seedlingCard.getCardIndex()}")
        cardInfo.setOneCurrencyName(bundle?.getString("rateCurrencyNameOne") ?: " ")
        cardInfo.setTowCurrencyName(bundle?.getString("rateCurrencyNameTow") ?: " ")
        cardInfo.setRateCurrencyOrder(bundle?.getString("rateCurrencyOrder", "false") == "true")
        cardInfo.setOneCurrencyNumber(bundle?.getString("rateCurrencyNumberOne") ?: " ")
        cardInfo.setTowCurrencyNumber(bundle?.getString("rateCurrencyNumberTow") ?: " ")
        cardInfo.setOneCurrencyNameTranslation(bundle?.getString("rateCurrencyNameTranslationOne") ?: " ")
        cardInfo.setTowCurrencyNameTranslation(bundle?.getString("rateCurrencyNameTranslationTow") ?: " ")
        return cardInfo
    }

    /**
     * 发送更新给卡片
     *
     * @param cardInfo        卡片信息
     * @param seedlingCard    卡片实体卡
     * @param isFirst         是否直接更新卡片数据
     */
    fun sendDataToCard(cardInfo: CardInfo, seedlingCard: SeedlingCard, isFirst: Boolean = false) {
        LogUtil.debug(TAG, "sendDataToCard  cardInfo = $cardInfo")
        // Builds the card's JSON payload from info: the serialised SeedlingCard, both names,
        // numbers formatted by insertFen, a text-size key per number, trimmed translations, the
        // press time, the order flag and the error state.
        val oldCurrencyNumberOne: String = cardInfo.getOneCurrencyNumber() ?: ""
        val oldCurrencyNumberTow: String = cardInfo.getTowCurrencyNumber() ?: ""
        val data = JSONObject()
        val cardData: String = Gson().toJson(seedlingCard)
        val oneCurrencyNumber = insertFen(oldCurrencyNumberOne)
        val towCurrencyNumber = insertFen(oldCurrencyNumberOne)
        val towTowNumber = insertFen(oldCurrencyNumberTow)
        data.put("cardInfo", cardData)
        data.put("rateCurrencyNameOne", cardInfo.getOneCurrencyName() ?: "")
        data.put("rateCurrencyNumberOne", towCurrencyNumber)
        data.put("rateCurrencyNameTow", cardInfo.getTowCurrencyName() ?: "")
        data.put("rateCurrencyNumberTow", towTowNumber)
        // Each size key is chosen from the formatted number's length, separators included.
        setNumberSize(data, "rateCurrencyNumberTextSizeOne", towCurrencyNumber)
        setNumberSize(data, "rateCurrencyNumberTextSizeTow", towTowNumber)

        var oneNameTranslation = cardInfo.getOneCurrencyNameTranslation() ?: ""
        var towNameTranslation = cardInfo.getTowCurrencyNameTranslation() ?: ""
        var oneNameTranslation1 = cardInfo.getOneCurrencyNameTranslation()
        // Example: "Euro ABC" has length 8 and its first space at 4, so 8 - 4 = 4 and the last
        // three characters are dropped, leaving "Euro " with its space. A translation whose first
        // space is elsewhere is sent whole.
        if (oneNameTranslation1 != null && oneNameTranslation1.isNotEmpty()) {
            if (oneNameTranslation1.length > CURRENCY_NAME_TRANSLATION_LENGTH &&
                oneNameTranslation1.contains(" ")) {
                if (cardInfo.getOneCurrencyNameTranslation().length -
                    cardInfo.getOneCurrencyNameTranslation().indexOf(" ") == CURRENCY_NAME_TRANSLATION_CUT_LENGTH) {
                    oneNameTranslation1 = cardInfo.getOneCurrencyNameTranslation()
                        .substring(0, cardInfo.getOneCurrencyNameTranslation().length - CURRENCY_NAME_TRANSLATION_LENGTH)
                    oneNameTranslation = oneNameTranslation1 ?: ""
                }
            }
        }

        val towNameTranslation1 = cardInfo.getTowCurrencyNameTranslation()
        if (towNameTranslation1 != null && towNameTranslation1.isNotEmpty()) {
            if (towNameTranslation1.length > CURRENCY_NAME_TRANSLATION_LENGTH &&
                towNameTranslation1.contains(" ")) {
                if (cardInfo.getTowCurrencyNameTranslation().length -
                    cardInfo.getTowCurrencyNameTranslation().indexOf(" ") == CURRENCY_NAME_TRANSLATION_CUT_LENGTH) {
                    val towNameTranslation2 = cardInfo.getTowCurrencyNameTranslation()
                        .substring(0, cardInfo.getTowCurrencyNameTranslation().length - CURRENCY_NAME_TRANSLATION_LENGTH)
                    towNameTranslation = towNameTranslation2 ?: ""
                }
            }
        }
        data.put("rateCurrencyNameTranslationOne", oneNameTranslation)
        data.put("rateCurrencyNameTranslationTow", towNameTranslation)
        // The update time shown on the card is the last press time, not a rate time.
        val updateTime = cardInfo.getOldClick().toString() ?: ""
        data.put("rateCurrencyUpdateTime", updateTime)
        val rateCurrencyOrder: Boolean = cardInfo.isRateCurrencyOrder()
        data.put("rateCurrencyOrder", rateCurrencyOrder)
        data.put("isShow", false)
        //判断是否有没有网络
        data.put("isNotNetwork", cardInfo.isNotNetwork())
        data.put("isFirst", cardInfo.isFirst())
        val errorHint: String = cardInfo.getErrorHint() ?: ""
        data.put("errorHint", errorHint)
        val errorType: Boolean = cardInfo.getErrorType()
        data.put("errorType", errorType)
        // errorType true, which marks offline errors, labels the error button with
        // R.string.setting; otherwise it uses R.string.card_return_http.
        if (errorType) {
            data.put("errorButton", getContext()?.resources?.getString(R.string.setting))
        } else {
            data.put("errorButton", getContext()?.resources?.getString(R.string.card_return_http))
        }
        refreshCardData(cardInfo, seedlingCard, data, isFirst)
    }

    /**
     * 更新卡片设置
     *
     * @param cardInfo            卡片信息
     * @param seedlingCard        卡片实体卡
     * @param businessData        设置
     */
    private fun refreshCardData(cardInfo: CardInfo, seedlingCard: SeedlingCard,
                                businessData: JSONObject, isFirst: Boolean) {
        LogUtil.debug(TAG, "refreshCardData  businessData = $businessData")

        // The press time, as text, keys the send task.
        val manageKey: String = cardInfo.getOldClick().toString()
        val options = SeedlingCardOptions(DEFAULT_INDEX_PAGE_ID)
        val task = CardDataSender.Task(manageKey, seedlingCard, businessData, options)

        // Every caller in this class passes false, so payloads go through CardDataSender; true
        // would hand the data straight to SeedlingTool.updateData.
        if (isFirst) {
            SeedlingTool.updateData(seedlingCard,
                businessData,
                SeedlingCardOptions(DEFAULT_INDEX_PAGE_ID))
        } else {
            CardDataSender.send("${cardInfo.getOldClick()}",
                0,
                task,
                1)
        }
    }

    fun setNumberSize(data: JSONObject, dataName: String, currencyNumber: String) {
        // Length to size: up to 8 characters gives size20, 9 to 11 size16, 12 to 14 size14, and
        // anything longer size12. Example: "7,001,000.00" has 12 characters, so it gets size14.
        if (currencyNumber.length <= STR_LENGTH_8) {
            data.put(dataName, "current_number_text_size20")
        } else if (currencyNumber.length <= STR_LENGTH_11) {// 7001000.00
            data.put(dataName, "current_number_text_size16")
        } else if (currencyNumber.length <= STR_LENGTH_14) {// 7,001,000.00
            data.put(dataName, "current_number_text_size14")
        } else {
            data.put(dataName, "current_number_text_size12")
        }
    }

    /**
     * Formats a raw number for display and re-adds a trailing separator. Example: "17221." has
     * length 6 > 4, so the separator is appended to the formatted text; "12." (length 3) returns
     * the formatted text as it is.
     */
    private fun insertFen(number: String): String {
        val point = LocaleSeparators.getDecimalSeparatorCompat()
        var currencyNumberOne = ColorDisplay.formatForDisplay(number) // 172.21
        val numberOneLength = number.length
        if (number.contains(point) && number.indexOf(point) == numberOneLength - 1) {
            if (numberOneLength > CURRENCY_NUMBER_ADD_POINT) { // 17221.
                currencyNumberOne += point
            }
        }
        return currencyNumberOne
    }

    /**
     * 销毁DB
     */
    fun destroyInfo() {
        // Closes the databases and drops the references. The next initOpenHelper call creates new
        // helpers.
        if (openCurrencyHelper != null) {
            mCurrencyDb?.close()
            mCurrencyDb = null
            openCurrencyHelper = null
        }
        if (mOpenHelper != null) {
            mDb?.close()
            mDb = null
            mOpenHelper = null
        }
        // Cleared so that the next initOpenHelper reads the language code again.
        if (mDefaultLanguageCode != null) {
            mDefaultLanguageCode = null
        }
    }
}

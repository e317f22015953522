/*
 * Uploads stored track events of one data type in pages of up to 100, removing each page from the
 * database once the server accepts it. prepareUpload picks the upload host from remote config,
 * checks the upload switch and that some host exists, then calls run and uploadPendingEvents. That
 * loop loads events from nextDataIndex through the DAO. uploadBatch decrypts them, reshapes each
 * event's head and body in parseTrackData, and posts the batch to the host or the backup domain.
 * After a success the loop advances nextDataIndex, removes the events, may save their event times
 * and notifies the SDK listener; it stops on an empty or short page or after three failures in a
 * row.
 */
package track.upload

import android.os.SystemClock
import track.api.TrackSdkManager
import track.request.TrackHttpClient
import track.http.TrackHttpResponse
import track.storage.TrackEventStore
import track.storage.TrackUploadRecord
import track.utils.TrackCrypto
import track.utils.TrackParseUtil
import track.utils.TrackUtils
import track.utils.getStackMessage
import track.utils.logger
import track.model.ResponseParser
import track.model.TrackDomainType
import track.model.TrackNetType
import track.common.TrackAsyncExecutor
import track.common.TrackCore
import track.scheduler.TrackTaskScheduler
import track.remoteconfig.RemoteConfigManager
import track.remoteconfig.TrackDomainConfig
import track.db.TrackEventDao
import track.entity.TrackEvent
import org.json.JSONArray
import org.json.JSONObject

internal class TrackUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    eventNetType: TrackNetType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    /**
     * Lowest _id the next query starts from; it moves forward only after a successful upload, so a
     * failed page is loaded again.
     */
    private var nextDataIndex = 0L

    private var tryCount = 0

    /**
     * Filled by prepareUpload from the biz or tech remote host; a blank value makes uploadBatch go
     * straight to the backup domain.
     */
    private var uploadHost: String = ""

    private val trackEventStore: TrackEventStore

    private val eventClass: Class<*>

    init {
        trackEventStore =
            TrackSdkManager.getInstance(appId).trackRdbStore
        // eventClass depends on the net type name and uploadType; it selects which stored events
        // the DAO returns and appears in the logs.
        eventClass = TrackUtils.getEventClass(eventNetType.getNetName(), uploadType)
    }

    /**
     * Moves $event_access from body to head: it is always taken out of the body but copied into
     * the head only when the head has none, so a body holding "a" with an empty head ends with the
     * head holding "a". head_switch updates the head and is then dropped from the body, but only
     * when the body carries it. Both steps need head and body, and any exception returns null
     * after logging.
     */
    private fun parseTrackData(trackData: String, timeStamp: Long): JSONObject? {
        return trackData.runCatching {
            val eventJson = JSONObject(this)
            val header = eventJson.optJSONObject("head")
            val body = eventJson.optJSONObject("body")
            if (header != null && body != null) {
                val eventAccess = body.optString("\$event_access")
                if (eventAccess.isNotEmpty()) {
                    body.remove("\$event_access")
                }
                if (!header.has("\$event_access") && eventAccess.isNotEmpty()) {
                    header.put("\$event_access", eventAccess)
                }
                if (body.has("head_switch")) {
                    val headSwitch = body.optLong("head_switch")
                    TrackParseUtil.updateHeadData(
                        appId = appId,
                        headData = header,
                        nowTime = timeStamp,
                        headSwitch = headSwitch
                    )
                    body.remove("head_switch")
                }
            }
            logger.debug(
                TAG,
                "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}] dataJson=${TrackUtils.formatJson(
                    eventJson
                )}"
            )
            eventJson
        }.onFailure { logger.error("UploadTask", getStackMessage(it)) }
            .getOrNull()
    }

    /**
     * Decrypts one stored event with the SDK instance's app id and the event's own encryptType,
     * logging the time taken; a null or empty result is logged and returned as is, and
     * packTrackList then skips the event.
     */
    private fun decryptEvent(item: TrackEvent): String? {
        val startTime = SystemClock.elapsedRealtime()
        val decryptAppId = TrackSdkManager.getInstance(appId).getAppId()
        val decryptData = TrackCrypto.decrypt(item.data, decryptAppId, item.encryptType)
        logger.debug(
            TAG,
            "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}] event data do AES Decode spends time=${SystemClock.elapsedRealtime() - startTime}"
        )

        if (decryptData.isNullOrEmpty()) {
            logger.debug(
                TAG,
                "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}] decryptData is null}"
            )
        }

        return decryptData
    }

    private val trackUploadRequest: TrackHttpClient by lazy {
        TrackHttpClient(appId)
    }

    /**
     * Biz data maps to the biz backup domain and every other data type to the tech backup domain.
     */
    private fun getDomain(): String {
        return if (dataType == TrackDomainType.BIZ.getType()) {
            TrackDomainConfig.getBizBackupDomain()
        } else {
            TrackDomainConfig.getTechBackupDomain()
        }
    }

    /**
     * Builds the request array in the order of listData; events that fail to decrypt or parse are
     * left out, so the array can be shorter than the list, or empty.
     */
    private fun packTrackList(timeStamp: Long, listData: List<TrackEvent>): JSONArray {

        val trackJsonArray = JSONArray()

        listData.forEach { event ->
            val trackData = decryptEvent(event)
            if (!trackData.isNullOrEmpty()) {
                try {
                    val trackEventJson = parseTrackData(trackData, timeStamp)
                    if (trackEventJson != null) {
                        trackJsonArray.put(trackEventJson)
                    }
                } catch (e: Exception) {
                    logger.error("UploadTask", getStackMessage(e))
                }
            }
        }
        return trackJsonArray
    }

    private fun loadPendingEvents(): List<TrackEvent> {
        // Asks for at most COUNT_DEFAULT events of this data type and event class, starting at
        // nextDataIndex.
        return trackEventDao.queryEvents(
            nextDataIndex,
            COUNT_DEFAULT,
            dataType,
            1,
            eventClass
        )
    }

    private fun removeTrackEvents(list: List<TrackEvent>): Boolean {
        val removeSuccess = trackEventDao.removeEvents(list) > 0
        logger.debug(
            TAG,
            "appId[$appId] removeTrackEventList removeSuccess=$removeSuccess"
        )
        return removeSuccess
    }

    private fun uploadBatch(list: List<TrackEvent>): Boolean {

        var timeStamp = 0L
        TrackTaskScheduler.getNowTime { nowTime, _ ->
            timeStamp = nowTime
        }
        val trackJsonArray = packTrackList(timeStamp, list)

        // requestHost tracks the host last posted to, so the result log names the host that
        // produced the result.
        var requestHost = uploadHost
        var result: TrackHttpResponse

        // Without a remote host the backup domain is the only target. With one, the backup domain
        // gets a single further attempt only if the first result failed and the domain is not
        // blank.
        if (requestHost.isNullOrBlank()) {
            TrackAsyncExecutor.execute {
                if (dataType == TrackDomainType.BIZ.getType()) {
                    logger.debug(
                        TAG,
                        "appId=[$appId] bizGlobalDomain is not configured, use bizBackupDomain uploadHost=${getDomain()}"
                    )
                } else {
                    logger.debug(
                        TAG,
                        "appId=[$appId] techGlobalDomain is not configured, use techBackupDomain uploadHost=${getDomain()}"
                    )
                }
            }
            requestHost = getDomain()
            result = trackUploadRequest.upload(requestHost, trackJsonArray.toString())
        } else {
            result = trackUploadRequest.upload(requestHost, trackJsonArray.toString())
            if (!result.isSuccess()) {
                TrackAsyncExecutor.execute {
                    if (dataType == TrackDomainType.BIZ.getType()) {
                        logger.debug(
                            TAG,
                            "appId=[$appId] bizGlobalDomain uploadHost=$uploadHost request error ${result.message()}, use bizBackupDomain uploadHost=${getDomain()}"
                        )
                    } else {
                        logger.debug(
                            TAG,
                            "appId=[$appId] techGlobalDomain uploadHost=$uploadHost request error =${result.message()}, use techBackupDomain uploadHost=${getDomain()}"
                        )
                    }
                }
                if (!getDomain().isNullOrBlank()) {
                    requestHost = getDomain()
                    result = trackUploadRequest.upload(requestHost, trackJsonArray.toString())
                }
            }
        }

        val response = String(result.body(), charset = Charsets.UTF_8)

        var isUploadSuccess = false
        try {
            // Success needs HTTP success plus a response code of 200; a parse failure is logged
            // and counts as a failed upload.
            isUploadSuccess =
                result.isSuccess() && ResponseParser.parse(response)
                    .getInt("code") == 200
        } catch (e: Exception) {
            logger.error("UploadTask", getStackMessage(e))
        }
        var resultMessage = "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}]" +
                ", size=[${list.size}], result=[code:${result.code()}"
        // message and host are appended through the executor before the result is logged
        TrackAsyncExecutor.execute {
            resultMessage += ",  msg:\"${result.message()}\"]"
            resultMessage += " uploadHost=[$requestHost]"
        }
        logger.info(TAG, resultMessage)
        return isUploadSuccess
    }

    /**
     * Writes one record with the event time of every event in the batch, in list order, tagged
     * with uploadType; skipped when the record switch is off.
     */
    private fun saveEventTimes(list: List<TrackEvent>, uploadType: Int) {
        // 特征开关打关，则不保存各条目上传记录
        if (remoteConfigManager.isUploadRecordEnabled()) {
            val uploadRecord = TrackUploadRecord.create()
            uploadRecord.setUploadType(uploadType)
            val eventTimes = mutableListOf<Long>()
            list.forEach { eventTimes.add(it.eventTime) }
            uploadRecord.setEventTimes(eventTimes)
            trackEventStore.saveUploadRecord(uploadRecord)
        }
    }

    fun run() {
        TrackCore.fail()
    }

    fun prepareUpload() {
        // The host is read before the switch check, so it is refreshed on every call even when
        // uploading is disabled.
        uploadHost = if (dataType == TrackDomainType.BIZ.getType()) {
            remoteConfigManager.getBizUploadHost()
        } else {
            remoteConfigManager.getTechUploadHost()
        }
        //判断上传特征开关
        if (!remoteConfigManager.isEnableUploadTrack()) {
            logger.debug(
                "UploadTask",
                "appId[$appId] dataType[$dataType] enableUploadTrack is false"
            )
            return
        }
        // With neither a remote host nor a backup domain there is nowhere to send, so the domain
        // config is asked to refresh and this call ends without uploading.
        if (uploadHost.isNullOrBlank() && getDomain().isNullOrBlank()) {
            logger.error(
                TAG,
                "appId[$appId] dataType[$dataType] backupHost is null or blank"
            )
            TrackDomainConfig.refreshDomain()
            return
        } else {
            run()
        }
        uploadPendingEvents()
    }

    /**
     * tryCount is reset on every success, so the loop ends after three failures in a row rather
     * than three in total; a failed page is retried unchanged because nextDataIndex does not move.
     */
    private fun uploadPendingEvents() {
        tryCount = 0
        while (tryCount < MAX_UPLOAD_RETRY_COUNT) {
            val sendList = loadPendingEvents()
            if (sendList.isNullOrEmpty()) {
                logger.debug("UploadTask", "埋点数据库为空")
                break
            }
            val isUploadSuccess = uploadBatch(sendList)
            if (!isUploadSuccess) {
                tryCount++
                logger.debug(
                    TAG,
                    "appId[$appId] dataIndex[$nextDataIndex] uploadTryCount[$tryCount] upload fail, and go on to upload"
                )
                continue
            }
            // 记录重置
            tryCount = 0
            // The next query starts just after the last event of this page; for example, a page
            // ending at _id 100 moves the index to 101.
            nextDataIndex = sendList.last()._id + 1
            // Upload records are saved only when removal reported deleted rows and the data is not
            // of the tech type.
            if (removeTrackEvents(sendList) && dataType != TrackDomainType.TECH.getType()) {
                saveEventTimes(sendList, uploadType)
            }
            TrackSdkManager.getInstance(appId).trackSystemEventListener.onPrivateTraceUpload()
                .onEventTrackUpload(appId, dataType, uploadType)
            // A page shorter than COUNT_DEFAULT, for example 37 events, is treated as the last
            // one, so the loop ends without another query.
            if (sendList.size < COUNT_DEFAULT) {
                logger.debug(
                    TAG,
                    "appId[$appId] upload success, but size less than $COUNT_DEFAULT, upload end!"
                )
                break
            }
        }
    }

    companion object {
        private const val TAG = "TrackUpload"
        /**
         * Page size for each query, and the threshold below which a successful page ends the loop.
         */
        private const val COUNT_DEFAULT = 100
        private const val MAX_UPLOAD_RETRY_COUNT = 3
    }
}

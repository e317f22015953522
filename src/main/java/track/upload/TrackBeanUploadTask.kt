/*
 * Uploads a single prebuilt track event and, once the server accepts it, records its event time.
 * prepareUpload checks the remote upload switch and that at least one host is set, then calls run
 * and uploadWithRetry. uploadWithRetry calls uploadBean up to three times. uploadBean turns the
 * bean into JSON, refreshes its head through parseTrackData and posts it to uploadHost, falling
 * back to backupHost. It judges success from both the HTTP result and the response code. After a
 * success, saveEventTime writes an upload record if the remote config allows it.
 */
package track.upload

import com.oplus.nearx.track.internal.record.TrackBean
import track.http.TrackHttpResponse
import track.api.TrackSdkManager
import track.request.TrackHttpClient
import track.storage.TrackEventStore
import track.storage.TrackUploadRecord
import track.utils.TrackParseUtil
import track.utils.TrackUtils
import track.utils.getStackMessage
import track.utils.logger
import track.model.ResponseParser
import track.common.TrackAsyncExecutor
import track.common.TrackCore
import track.scheduler.TrackTaskScheduler
import track.remoteconfig.RemoteConfigManager
import org.json.JSONArray
import org.json.JSONObject

internal class TrackBeanUploadTask(
    private val appId: Long,
    private val uploadHost: String,
    private val backupHost: String,
    private val trackBean: TrackBean,
    private val remoteConfigManager: RemoteConfigManager
) {
    companion object {
        private const val TAG = "TrackUpload"
        private const val MAX_UPLOAD_RETRY_COUNT = 3
    }

    private val trackEventStore: TrackEventStore = TrackSdkManager.getInstance(appId).trackRdbStore

    private val requestSender = TrackHttpClient(appId)

    /**
     * Parses the built event text and updates the head in place only when both head and body
     * objects exist, using timeStamp and the body's head_switch, which optLong reads as 0 when
     * absent. Any exception, such as malformed JSON, is logged and gives a null result instead of
     * propagating.
     */
    private fun parseTrackData(trackData: String, timeStamp: Long): JSONObject? {
        return trackData.runCatching {
            val eventJson: JSONObject = JSONObject(this)
            val header = eventJson.optJSONObject("head")
            val body = eventJson.optJSONObject("body")
            if (header != null && body != null) {
                val headSwitch: Long = body.optLong("head_switch")
                TrackParseUtil.updateHeadData(
                    appId = appId,
                    headData = header,
                    nowTime = timeStamp,
                    headSwitch = headSwitch
                )
            }
            logger.debug(
                TAG, "appId=[$appId], dataType=[${trackBean.data_type}]" +
                        " dataJson=${TrackUtils.formatJson(eventJson)}"
            )
            eventJson
        }.onFailure {
            logger.error(
                "TrackUploadWithTrackBeanTask",
                getStackMessage(it)
            )
        }.getOrNull()
    }

    private fun uploadBean(bean: TrackBean): Boolean {

        val trackJsonArray = JSONArray()
        var timeStamp = 0L
        // timeStamp starts at 0 and holds whatever now time the callback writes into it, and that
        // value is passed to the head update.
        TrackTaskScheduler.getNowTime { nowTime, _ ->
            timeStamp = nowTime
        }
        val trackData = TrackParseUtil.buildTrackJson(bean, appId).toString()
        try {
            val trackEventJson = parseTrackData(trackData, timeStamp)
            // The array holds this one event, or stays empty when parsing returned null.
            if (trackEventJson != null) {
                trackJsonArray.put(trackEventJson)
            }
        } catch (e: Exception) {
            logger.error(
                "TrackUploadWithTrackBeanTask",
                getStackMessage(e)
            )
        }

        var result: TrackHttpResponse
        // A blank uploadHost sends straight to backupHost. Otherwise uploadHost is tried first,
        // and backupHost gets one more attempt only if that result is not a success and backupHost
        // is set.
        if (uploadHost.isNullOrBlank()) {
            result = requestSender.upload(backupHost, trackJsonArray.toString())
        } else {
            result = requestSender.upload(uploadHost, trackJsonArray.toString())
            if (!result.isSuccess() && !backupHost.isNullOrBlank()) {
                result = requestSender.upload(backupHost, trackJsonArray.toString())
            }
        }

        val response = String(result.body(), charset = Charsets.UTF_8)
        var isUploadSuccess = false
        try {
            // Success needs both a successful HTTP result and a parsed body whose code is 200; a
            // parse error or missing code throws, is logged, and leaves the result false.
            isUploadSuccess = result.isSuccess() && ResponseParser.parse(
                response
            ).getInt("code") == 200
        } catch (e: Exception) {
            logger.error(
                "TrackUploadWithTrackBeanTask",
                getStackMessage(e)
            )
        }
        var resultMessage = "appId=[$appId], trackBean=[$bean], result=[code:${result.code()}"
        // the message is appended through the executor before the result is logged
        TrackAsyncExecutor.execute {
            resultMessage += ", msg: ${result.message()}"
        }
        logger.info(
            TAG,
            resultMessage
        )
        return isUploadSuccess
    }

    /**
     * Stores one upload record holding this bean's event time, tagged with the task's upload type;
     * with the record switch off nothing is written.
     */
    private fun saveEventTime(bean: TrackBean) {
        // 特征开关打关，则不保存各条目上传记录
        if (remoteConfigManager.isUploadRecordEnabled()) {
            val uploadRecord = TrackUploadRecord.create()
            uploadRecord.setUploadType(trackBean.upload_type)
            val eventTimes = mutableListOf<Long>()
            eventTimes.add(bean.event_time)
            uploadRecord.setEventTimes(eventTimes)
            trackEventStore.saveUploadRecord(uploadRecord)
        }
    }

    private var tryCount = 0

    fun run() {
        TrackCore.fail()
    }

    /**
     * 上传埋点数据事件 break:上传结束
     */
    fun prepareUpload() {
        //判断上传特征开关
        if (!remoteConfigManager.isEnableUploadTrack()) {
            logger.debug(
                "TrackUploadWithTrackBeanTask",
                "appId[$appId] dataType[${trackBean.data_type}] enableUploadTrack is false"
            )
            return
        }
        // With both hosts blank uploadBean has nothing to post to, so the task stops before run
        // and the upload loop.
        if (uploadHost.isNullOrBlank() && backupHost.isNullOrBlank()) {
            logger.error(
                TAG,
                "appId[$appId] dataType[${trackBean.data_type}] uploadHost&&backupHost is null or blank"
            )
            return
        }
        run()
        uploadWithRetry()
    }

    /**
     * Resets tryCount, then calls uploadBean until it succeeds or three attempts fail. For
     * example, two failures then a success saves the record and resets tryCount, while three
     * failures end the loop with tryCount at 3 and nothing saved.
     */
    private fun uploadWithRetry() {
        tryCount = 0
        while (tryCount < MAX_UPLOAD_RETRY_COUNT) {
            val isUploadSuccess = uploadBean(trackBean)
            if (isUploadSuccess) {
                saveEventTime(trackBean)
                tryCount = 0
                break
            } else {
                tryCount++
                logger.debug(
                    TAG,
                    "appId[$appId] uploadTryCount[$tryCount] upload fail, and go on to upload"
                )
            }
        }
    }
}

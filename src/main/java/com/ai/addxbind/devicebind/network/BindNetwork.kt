/*
 * Builds QrCodeEntry requests from screen width, language and time zone, sends them through
 * ApiClient, and returns bind data for wired and wireless device setup. Each public suspend
 * function builds an entry with one of the two private builders and awaits the Rx call. It returns
 * the payload only when the response is non-null, result is 0 and the needed data is present;
 * otherwise it returns null. The wireless functions pass the Wi-Fi name, password and code, and
 * the builder's flag chooses between plain text with codeType 1 and Base64 with codeType 0. No
 * state is kept between calls.
 */
package com.ai.addxbind.devicebind.network

import android.util.Base64
import com.belvovia.common.utils.DensityUtils
import com.ai.addx.model.BindApResponse
import com.ai.addx.model.request.QrCodeEntry
import com.ai.addx.model.response.BindCableResponse
import com.ai.addx.model.response.SimpleImageResponse
import com.ai.addxbase.LanguageUtils
import com.ai.addxbase.RxCoroutines.await
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxnet.ApiClient
import java.util.TimeZone

class BindNetwork {
    companion object {

        /**
         * Uses a wired entry with type 0 and the given userSn; unlike the image calls, it does not
         * check data, so a successful response can still return null data.
         */
        suspend fun getOptionIdForCable(userSN: String): BindCableResponse.BindCableData? {
            val buildQRCodeEntryForWire = buildQRCodeEntryForWire(false)
            buildQRCodeEntryForWire.userSn = userSN
            val response = ApiClient.getInstance().queryCableOptionId(buildQRCodeEntryForWire).await()
            if (response != null && response.result == 0) {
                return response.data
            }
            return null
        }

        /**
         * The two awaits run one after another, not in parallel. The first sends plain-text
         * credentials to getSimpleQrImageNew, the second Base64 credentials to getSimpleQrImage.
         * Each half of the pair is null independently when its call fails or has no image.
         */
        suspend fun getQRCodeBitmap(
            netName: String,
            pwd: String,
            code: String?
        ): Pair<SimpleImageResponse.SimpleImage?, SimpleImageResponse.SimpleImage?> {
            val imageResponseForApp =
                ApiClient.getInstance()
                    .getSimpleQrImageNew(buildQrCodeEntryForWireless(true, netName, pwd, code))
                    .await()
            val imageResponseForPic =
                ApiClient.getInstance()
                    .getSimpleQrImage(buildQrCodeEntryForWireless(false, netName, pwd, code))
                    .await()

            val imageForApp = if (imageResponseForApp != null && imageResponseForApp.result == 0 && imageResponseForApp.data?.image != null) imageResponseForApp.data else null
            val imageForPic = if (imageResponseForPic != null && imageResponseForPic.result == 0 && imageResponseForPic.data?.image != null) imageResponseForPic.data else null
            return Pair(imageForApp, imageForPic)
        }

        /**
         * Sends the same wired entry as getOptionIdForCable but without a userSn, and also
         * requires data.image to be non-null.
         */
        suspend fun getQRCodeCableBitmap(): BindCableResponse.BindCableData? {
            val queryCableOptionId = buildQRCodeEntryForWire(false)
            val imageResponse = ApiClient.getInstance().queryDeviceBindCodeByte(queryCableOptionId).await()
            return if (imageResponse != null && imageResponse.result == 0 && imageResponse.data?.image != null) imageResponse.data else null
        }


        /**
         * Sends the same two requests and applies the same checks as getQRCodeBitmap, so both
         * return equal results for the same input.
         */
        suspend fun getWireQRCodeBitmap(
            netName: String,
            pwd: String,
            code: String?
        ): Pair<SimpleImageResponse.SimpleImage?, SimpleImageResponse.SimpleImage?> {
            val imageResponseForApp =
                    ApiClient.getInstance()
                            .getSimpleQrImageNew(buildQrCodeEntryForWireless(true, netName, pwd, code))
                            .await()
            val imageResponseForPic =
                    ApiClient.getInstance()
                            .getSimpleQrImage(buildQrCodeEntryForWireless(false, netName, pwd, code))
                            .await()

            val imageForApp = if (imageResponseForApp != null && imageResponseForApp.result == 0 && imageResponseForApp.data?.image != null) imageResponseForApp.data else null
            val imageForPic = if (imageResponseForPic != null && imageResponseForPic.result == 0 && imageResponseForPic.data?.image != null) imageResponseForPic.data else null
            return Pair(imageForApp, imageForPic)
        }

        /**
         * Every caller passes false, so type is 0. deviceNetType 1 is set only in this builder.
         */
        private fun buildQRCodeEntryForWire(isAppNewQrCode: Boolean): QrCodeEntry {
            val queryCableOptionId = QrCodeEntry()

            // Square image at 80% of screen width: a 1080 px screen gives 864 × 864.
            queryCableOptionId.width = (DensityUtils.getScreenWidth(MyApp.getInstance()) * 0.8f).toInt()
            queryCableOptionId.height = queryCableOptionId.width

            queryCableOptionId.bindCode = ""
            queryCableOptionId.type = if (isAppNewQrCode) 1 else 0
            queryCableOptionId.locationId = -1

            queryCableOptionId.deviceLanguage = if (LanguageUtils.isZhCn(MyApp.getInstance())) "cn" else LanguageUtils.getVicooSupportLanguage()
            queryCableOptionId.timeZone = TimeZone.getDefault().id
            queryCableOptionId.deviceNetType = 1
            return queryCableOptionId
        }

        /**
         * Unlike the wired builder, type is fixed at 0 here, and the flag sets codeType and the
         * credential encoding instead.
         */
        private fun buildQrCodeEntryForWireless(
            isAppNewQrCode: Boolean,
            wifiName: String,
            password: String,
            dtsToken: String?
        ): QrCodeEntry {
            val option = QrCodeEntry()

            option.width = (DensityUtils.getScreenWidth(MyApp.getInstance()) * 0.8f).toInt()
            option.height = option.width

            option.bindCode = dtsToken
            option.type = 0

            if (isAppNewQrCode){
                option.networkName = wifiName
                option.password = password
            } else {
                // Encodes as UTF-8 before Base64, so non-ASCII names work; NO_WRAP keeps the value
                // on one line, e.g. "ab" becomes "YWI=".
                option.networkName = Base64.encodeToString(wifiName.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                option.password = Base64.encodeToString(password.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
            }

            option.codeType = if (isAppNewQrCode) 1 else 0

            option.locationId = -1
            option.deviceLanguage = if (LanguageUtils.isZhCn(MyApp.getInstance())) "cn" else LanguageUtils.getVicooSupportLanguage()
            option.timeZone = TimeZone.getDefault().id

            return option
        }


        /**
         * Sends the plain-text variant (flag true) to queryDeviceBindByApText and returns its data
         * only when result is 0.
         */
        suspend fun getWirelessInfo(
            netName: String,
            pwd: String,
            code: String?
        ): BindApResponse.DataBean? {
            val queryApMsg =
                    ApiClient.getInstance()
                            .queryDeviceBindByApText(buildQrCodeEntryForWireless(true, netName, pwd, code))
                            .await()
            return if (queryApMsg != null && queryApMsg.result == 0 && queryApMsg.data != null) queryApMsg.data else null
        }
    }

}

/*
 * Resolves an account's CalDAV base path and then refreshes its calendars, as a Runnable. It reads
 * the default account's server URL and, if one exists, makes three chained path requests starting
 * from the well-known CalDAV address. The resolved path is stored on the shared ProtocolCalDAV
 * instance before the calendar refresh is called. Any exception along the way is logged and shown
 * as a toast on the UI thread.
 */
package net.cynefen.caldav.helpers

import android.content.Context
import com.luck.picture.lib.thread.PictureThreadUtils
import com.tencent.mars.xlog.Log
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.network.ProtocolCalDAV
import net.cynefen.caldav.utils.getCalDAVHelper

class CalDavDownload(contexts: Context) : Runnable {

    val TAG = "CaldavService"
    var context: Context = contexts

    override fun run() {
        val defaultAccount = AccountManager.getInstance(context).defaultAccount
        val serverList = ProtocolCalDAV.getBaseUrl(
            defaultAccount
        )
        // A blank base URL means no server address is set, so no request is made.
        if (serverList.isNotBlank()) {
            try {
                // Follow the well-known redirect chain to find the CalDAV base path
                Log.d("开始请求well-known", "/.well-known/caldav")
                val response1 =
                    ProtocolCalDAV.getInstance()
                        .getBasicPath(
                            defaultAccount,
                            ProtocolCalDAV.getBaseUrl(defaultAccount) + "/.well-known/caldav"
                        )
                Log.d(
                    "开始请求well-known",
                    ProtocolCalDAV.getBaseUrl(defaultAccount) + response1.get(response1.size - 1).path
                )
                // Each hop requests the path of the last entry of the previous result. An empty
                // result makes size - 1 equal -1, and the exception that follows is handled by the
                // catch below.
                val response2 = ProtocolCalDAV.getInstance()
                    .getBasicPath(
                        defaultAccount,
                        ProtocolCalDAV.getBaseUrl(defaultAccount) + response1.get(response1.size - 1).path
                    )
                Log.d(
                    "开始请求well-known",
                    ProtocolCalDAV.getBaseUrl(defaultAccount) + response2.get(response2.size - 1).path
                )
                val response3 = ProtocolCalDAV.getInstance()
                    .getBasicPath(
                        defaultAccount,
                        ProtocolCalDAV.getBaseUrl(defaultAccount) + response2.get(response2.size - 1).path
                    )
                // Unlike the earlier hops, this uses the second entry of the third result, so
                // fewer than two entries throws and is caught.
                ProtocolCalDAV.getInstance()
                    .setBaseCalDavPath(ProtocolCalDAV.getBaseUrl(defaultAccount) + response3.get(1).path)

                getCalDAVHelper(context).refreshCalendars()
            } catch (e: Exception) {
                Log.e("getCaldavDownload ", e.localizedMessage)

                // The toast is posted to the UI thread because run() may execute on a worker
                // thread.
                PictureThreadUtils.runOnUiThread {
                    ToastUtil.showToast(context, e.localizedMessage.toString())
                }

            }
        } else {
            Log.e("getCaldavDownload ", "没有serverMap地址")
            PictureThreadUtils.runOnUiThread {
            }
        }

    }
}

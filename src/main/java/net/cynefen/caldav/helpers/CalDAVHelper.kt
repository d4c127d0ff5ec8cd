/*
 * Keeps the default account's calendar events in step with a CalDAV server and mails meeting
 * invitations and replies about them. Server work goes through the ProtocolCalDAV singleton, and
 * every path is built by appending an event's importId to the base CalDAV path. Most server calls
 * run on a new thread started per call and are skipped when that base path is null or empty.
 * Imported data reaches local storage through IcsImporter rather than through return values. Mail
 * flows from sendCalMail to sendMail to createK9Message, which calls convertToK9Addresses and
 * attaches the event exported as ICS.
 */
package net.cynefen.caldav.helpers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events

import com.fsck.k9.mail.Address
import com.fsck.k9.mail.BoundaryGenerator
import com.fsck.k9.mail.Message
import com.fsck.k9.mail.MessagingException
import com.fsck.k9.mail.ProgressCallback
import com.fsck.k9.mail.Transport
import com.fsck.k9.mail.TransportProvider
import com.fsck.k9.mail.internet.CalBody
import com.fsck.k9.mail.internet.MimeBodyPart
import com.fsck.k9.mail.internet.MimeMessage
import com.fsck.k9.mail.internet.MimeMessageHelper
import com.fsck.k9.mail.internet.MimeMultipart
import com.fsck.k9.mail.internet.TextBody
import com.simplemobiletools.commons.extensions.showErrorToast
import com.tencent.mars.xlog.Log
import com.thegrizzlylabs.sardineandroid.DavResource

import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executors

import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.entity.CalDAVCalendar
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.entity.EventType
import net.cynefen.caldav.entity.K9AccountByCal
import net.cynefen.caldav.network.ProtocolCalDAV
import net.cynefen.caldav.utils.config
import net.cynefen.caldav.utils.getEventTypesDB
import net.cynefen.caldav.utils.getEventsHelper
import net.cynefen.caldav.utils.refreshCalDAVCalendars
import net.cynefen.lcaldav.R

class CalDAVHelper(val context: Context) {
    private val eventsHelper = context.getEventsHelper()
    private val eventTypesDB = context.getEventTypesDB()

    init {
        context.getEventTypesDB()
    }

    /**
     * getCalDAVCalendars only starts background work, so the "ALL_DATA" broadcast with VALUE
     * "loading" goes out before any import finishes; any exception raised before it is swallowed
     * and no broadcast is sent.
     */
    fun refreshCalendars() {
        try {
            getCalDAVCalendars()
            val intent = Intent()
            intent.action = "ALL_DATA"
            intent.putExtra("VALUE", "loading")
            context.sendBroadcast(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * The returned list is never filled, so callers always get an empty list; the events
     * themselves are written by IcsImporter.importStringEvents on the worker thread.
     */
    fun getCalDAVCalendars(): ArrayList<CalDAVCalendar> {
        val calendars = ArrayList<CalDAVCalendar>()
        val account = AccountManager.getInstance(context).defaultAccount
        // A single-thread executor upserts an EventType keyed by the account id; shutdown lets the
        // queued upsert finish but nothing waits for it, so it may overlap the import thread
        // below.
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.execute {
            run {
                eventTypesDB.insertOrUpdate(
                    EventType(
                        account.id.toLong(), account.email, context.config.primaryColor,
                        account.id, nickName = account.nickName, emailAccount = account.email
                    )
                )
            }
        }
        executor.shutdown()
        if (!ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {

            // Lists the resources under the base path, skips directories, then downloads and
            // imports each file under the account id.
            Thread(Runnable {
                try {
                    val mRootResources: List<DavResource> =
                        ProtocolCalDAV.getInstance().getBasicPath(account, ProtocolCalDAV.getInstance().getBaseCalDavPath())
                    if (mRootResources.isNotEmpty()) {
                        for (i in mRootResources.indices) {
                            val davResource = mRootResources[i]
                            if (davResource.isDirectory) { //目录
                            } else {
                                // This URL is the account's base URL joined with the resource's
                                // own path, not the base CalDAV path used by the other methods.
                                val icsStream: InputStream = ProtocolCalDAV.getInstance().getData(
                                    account,
                                    ProtocolCalDAV.getBaseUrl(account) + mRootResources[i].path
                                )
                                IcsImporter(context).importStringEvents(icsStream, account.id)
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }).start()
        }
        return calendars
    }

    /**
     * Uploads the event as ICS to base path plus importId on a new thread. The invitation mail is
     * sent on the calling thread right after that thread starts, so it does not wait for the
     * upload or depend on its success. Nothing happens at all when no base path is set.
     */
    fun insertCalDAVEvent(event: Event, isSend: Boolean) {
        var account = AccountManager.getInstance(context).defaultAccount
        if (!ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {
            Thread(Runnable {
                try {
                    ProtocolCalDAV.getInstance()
                        .addFile(account, ProtocolCalDAV.getInstance().getBaseCalDavPath() + event.importId,
                            IcsImporter(context).exportEvents(event)
                        )
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent", e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent", e.localizedMessage)
                }

            }).start()
            // Mail goes out only when the caller asks for it and the attendee list has non-blank
            // text; type 1 produces the invitation addressed to attendees.
            if (isSend && !event.attendees.isBlank()) {
                sendCalMail(account, event, 1, context)
            }
        }
    }

    /**
     * Uses the same addFile call as an insert, writing to the same importId path. The context must
     * be an Activity because of the cast, and that cast runs on the worker thread.
     */
    fun updateCalDAVEvent(event: Event) {
        if (!ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {
            Thread(Runnable {
                val account = AccountManager.getInstance(context).defaultAccount
                try {
                    ProtocolCalDAV.getInstance()
                        .addFile(AccountManager.getInstance(context).defaultAccount,
                            ProtocolCalDAV.getInstance().getBaseCalDavPath() + event.importId,
                            IcsImporter(context as Activity).exportEvents(event))
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent", e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent", e.localizedMessage)
                }

            }).start()
        }
    }

    /**
     * Removes the server object at base path plus importId; failures are only logged, so the local
     * copy and the server can diverge.
     */
    fun deleteCalDAVEvent(event: Event) {
        if (!ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {
            Thread(Runnable {
                try {
                    ProtocolCalDAV.getInstance()
                        .delfile(AccountManager.getInstance(context).defaultAccount,
                            ProtocolCalDAV.getInstance().getBaseCalDavPath() + event.importId)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("deleteCalDAVEvent", e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("deleteCalDAVEvent", e.localizedMessage)
                }
            }).start()
        }
    }

    /**
     * Adds a row to the Android calendar provider marking one occurrence of a repeating event as
     * an exception, then refreshes that event's calendar; any failure is shown as an error toast.
     */
    fun insertEventRepeatException(event: Event, occurrenceTS: Long) {
        val uri = CalendarContract.Events.CONTENT_URI
        val values = fillEventRepeatExceptionValues(event, occurrenceTS)
        try {
            context.contentResolver.insert(uri, values)
            refreshCalDAVCalendar(event)
        } catch (e: Exception) {
            context.showErrorToast(e)
        }
    }

    /**
     * DTEND keeps the series' duration. For example, start 1000, end 4600 and occurrence 86400
     * give DTEND 86400 + 3600 = 90000.
     */
    private fun fillEventRepeatExceptionValues(event: Event, occurrenceTS: Long) = ContentValues().apply {
        put(Events.CALENDAR_ID, event.calDAVCalendarId)
        put(Events.DTSTART, occurrenceTS)
        put(Events.DTEND, occurrenceTS + event.endTS - event.startTS)
        put(Events.ORIGINAL_ID, event.calDAVEventId)
        put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id.toString())
        // ORIGINAL_INSTANCE_TIME is scaled by 1000, so an occurrence of 86400 is stored as
        // 86400000.
        put(Events.ORIGINAL_INSTANCE_TIME, occurrenceTS * 1000)
        put(Events.EXDATE, Formatter.getDayCodeFromTS(occurrenceTS))
    }

    private fun refreshCalDAVCalendar(event: Event) {
        context.refreshCalDAVCalendars(event.calDAVCalendarId.toString(), false)
    }

    fun updateCalDAVCalendar(eventType: EventType) {

    }

    companion object {
        /**
         * Fetches and parses one event synchronously on the caller's thread. It returns null when
         * no base path is set, when the id is empty, or when an IO or interrupt error occurs.
         */
        fun getCalDAVCalendarbyId(id: String, context: Context): Event? {
            val account = AccountManager.getInstance(context).defaultAccount
            if (!ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {
                try {
                    if(id.isNotEmpty()){
                        val icsStream: InputStream = ProtocolCalDAV.getInstance().getData(
                            account, ProtocolCalDAV.getInstance().getBaseCalDavPath() + id
                        )
                        return IcsImporter(context).importStringReturnEvents(icsStream, account.id)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        fun sendCalMail(account: Account, event: Event, type: Int, context: Context) {
            // The callback never reports cancellation and shows the success toast only when
            // progress reaches exactly 100.
            sendMail(account, event, type, context, object : ProgressCallback {
                override fun setCanceled(canceled: Boolean) {
                }

                override fun isCanceled(): Boolean {
                    return false
                }

                override fun onProgress(value: Int) {
                    if (value == 100) ToastUtil.showToast(context, context.getString(R.string.send_mail_success))
                }
            })
        }

        /**
         * Synchronized on the companion object, so concurrent sends run one at a time. Exceptions
         * from building the message are outside the try and reach the caller; only transport
         * failures show the failure toast.
         */
        @Synchronized
        fun sendMail(account: Account, event: Event, type: Int, context: Context, callback: ProgressCallback) {
            val message: MimeMessage = createK9Message(account, event, type, context) as MimeMessage
            val ks9Account = K9AccountByCal(account)
            val transport: Transport = TransportProvider.getInstance().getTransport(context, ks9Account)
            try {
                transport.sendMessage(message, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.showToast(context, context.getString(R.string.send_mail_fail))
            }
        }

        /**
         * Trims the text and splits it on CRLF, one attendee line each. The array length equals
         * the line count, and slots whose extracted email is blank stay null, so "a\r\n\r\nb"
         * gives three slots with the middle one null if that line yields nothing. split always
         * returns at least one element, so the isNotEmpty check always passes. The context must be
         * an Activity.
         */
        fun convertToK9Addresses(event: String, context: Context): Array<Address?> {
            var addresses: Array<Address?> = arrayOfNulls(0)
            var temps: Array<String>
            if (event.trim().split("\r\n").toTypedArray().also { temps = it }.isNotEmpty()) {
                addresses = arrayOfNulls(temps.size)
                for (i in temps.indices) {
                    var attendee = IcsImporter(context as Activity).getAttendeeEmail(temps[i])
                    if (!attendee.isBlank()) addresses[i] = Address(attendee, attendee)
                }
            }
            return addresses
        }

        @Throws(MessagingException::class)
        fun createK9Message(account: Account, event: Event, type: Int, context: Context): Message {
            val message: MimeMessage = MimeMessage()
            message.addSentDate(Date(), true)
            message.setFrom(Address(account.email, account.nickName))
            when (type) {
                1 -> {
                    message.subject = "会议邀请 : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.attendees, context))
                }
                2 -> {
                    message.subject = "会议邀请回复（接受） : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer, context))
                }
                3 -> {
                    message.subject = "会议邀请回复（谢绝） : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer, context))
                }
                4 -> {
                    message.subject = "会议邀请回复（待定） : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer, context))
                }
                5 -> {
                    message.subject = "已拒绝 : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer, context))
                }
                6 -> {
                    message.subject = "会议已取消 : " + event.title
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer, context))
                }
            }
            message.setHeader("User-Agent", "VMAIL")
            // In multipart/alternative, readers show the last part they support, so the calendar
            // part added last takes precedence; the HTML and plain parts both carry the raw event
            // description.
            val mp = MimeMultipart(BoundaryGenerator.getInstance().generateBoundary())
            mp.subType = "alternative"
            val text = event.description
            val html = event.description
            mp.addBodyPart(MimeBodyPart(TextBody(html), "text/html"))
            mp.addBodyPart(MimeBodyPart(TextBody(text), "text/plain"))
            var body = CalBody(IcsImporter(context as Activity).exportEvents(event))
            // The type code is passed to the calendar body so it can be told apart from the
            // invitation and reply kinds chosen above.
            body.calendarMailType = type
            mp.addBodyPart(MimeBodyPart(body, "text/calendar"))
            MimeMessageHelper.setBody(message, mp)
            return message
        }
    }
}

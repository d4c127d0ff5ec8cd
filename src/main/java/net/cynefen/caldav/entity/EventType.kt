package net.cynefen.caldav.entity

/** The calendar of one mail account: id is the account id. */
data class EventType(
    var id: Long?,
    var title: String,
    var color: Int,
    var caldavCalendarId: Int = 0,
    var nickName: String = "",
    var emailAccount: String = ""
)

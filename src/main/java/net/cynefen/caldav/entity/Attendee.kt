package net.cynefen.caldav.entity

import com.net.eyou.contactdata.model.ContactInfoWrapper
import java.io.Serializable

/**
 * One invitee. toString() is its ATTENDEE content line, the form kept in Event.attendees: the
 * parameters come first and RSVP last, so that EventActivity.updateAttendees, which splits on ';',
 * reads CN, ROLE and PARTSTAT back.
 */
class Attendee() : Serializable {
    var email = ""
    var name = ""
    var role = "REQ-PARTICIPANT"
    var rsvp = true
    /** the PARTSTAT */
    var isreply = "NEEDS-ACTION"

    /** The name to show: the one given, else the parsed CN, else the address. */
    var showName = ""
        get() = field.ifEmpty { name.ifEmpty { email } }

    constructor(contact: ContactInfoWrapper) : this() {
        email = contact.email ?: ""
        showName = contact.displayName ?: ""
    }

    override fun toString(): String {
        val cn = if (showName.any { it == ';' || it == ':' || it == ',' }) "\"${showName.replace("\"", "")}\"" else showName
        return "ATTENDEE;CN=$cn;ROLE=$role;PARTSTAT=$isreply;RSVP=${rsvp.toString().uppercase()}:MAILTO:$email"
    }
}

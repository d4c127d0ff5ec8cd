package net.cynefen.caldav.entity

import java.io.Serializable

/** A zone picked in SelectTimeZoneActivity; zoneName is its id, e.g. "Asia/Shanghai". */
data class MyTimeZone(var zoneName: String) : Serializable

package net.cynefen.caldav.helpers

// repeat intervals, in seconds; a month is one second longer than 30 days so it is told apart
const val DAY = 86400
const val WEEK = 604800
const val MONTH = 2592001
const val YEAR = 31536000

// weekly repeat rule bits
const val MONDAY_BIT = 1
const val SUNDAY_BIT = 64

// monthly / yearly repeat rules
const val REPEAT_SAME_DAY = 1
const val REPEAT_ORDER_WEEKDAY_USE_LAST = 2
const val REPEAT_LAST_DAY = 3
const val REPEAT_ORDER_WEEKDAY = 4

const val FLAG_ALL_DAY = 1

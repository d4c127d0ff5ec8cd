// Stand-in for Simple Mobile Tools' commons library (com.simplemobiletools:commons, not served
// here): one choice of a RadioGroupDialog.
package com.simplemobiletools.commons.models

data class RadioItem(val id: Int, val title: String)

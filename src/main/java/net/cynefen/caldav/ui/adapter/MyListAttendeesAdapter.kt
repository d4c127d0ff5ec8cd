/*
 * Shows attendees in a list, one row per attendee with their email and an icon for their reply
 * status. The count, item and id methods read straight from the list, and each item's id is its
 * position.
 */
package net.cynefen.caldav.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.cynefen.caldav.entity.Attendee
import net.cynefen.lcaldav.R

class MyListAttendeesAdapter (var context:Context, var list : List<Attendee>): BaseAdapter() {
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
           var view = View.inflate(context, R.layout.item_attendess, null)
            var user = view.findViewById<TextView>(R.id.tv_addendess_user)
            var status = view.findViewById<ImageView>(R.id.tv_addendess_status)
            // Reply status is matched by substring in the order ACCEPTED, TENTATIVE, DECLINED, so
            // the first match wins; for example, "DECLINED" gets the refuse icon, and any value
            // with none of the three gets the placeholder.
            if (list[position].isreply.contains("ACCEPTED")){
                status.setImageResource(R.mipmap.checkmark)
            }else if (list[position].isreply.contains("TENTATIVE")){
                status.setImageResource(R.mipmap.pending)
            }else if (list[position].isreply.contains("DECLINED")){
                status.setImageResource(R.mipmap.refuse)
            }else {
                status.setImageResource(R.mipmap.placeholder)
            }
            user.setText(list[position].email)
        return view
    }
}

/*
 * Supplies rows for a list of contacts matched by a search. setMatchedContacts replaces the held
 * contacts and notifies the view. getView builds or recycles each row through a ViewHolder kept in
 * the row's tag, and fills in an avatar drawn from the email and display name, the name, the email
 * and an optional position label. getFilter hands out one lazily created filter instance.
 */
package net.cynefen.ares.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.view.CircleImageView;

public class ContactSearchResultAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater layoutInflater;
    private String mAccountEmail;
    private EmailAddressFilter filter;
    ViewHolder viewHolder = null;
    private TextView position;

    static class ViewHolder
    {
        CircleImageView avatarImageView;
        TextView nameTextView;
        TextView emailTextView;
        TextView departmentTextView;
    }
    /**
     * Held as a separate list: setMatchedContacts clears and refills it rather than keeping the
     * caller's list.
     */
    private ArrayList<BaseContact> matchedContacts = new ArrayList<BaseContact>();


    public ContactSearchResultAdapter(Context context, String accEmail) {

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        this.mAccountEmail = accEmail;
    }

    public void setMatchedContacts(List<BaseContact> matchedContacts) {
        this.matchedContacts.clear();
        this.matchedContacts.addAll(matchedContacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return matchedContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return matchedContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids do not stay the same across setMatchedContacts
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        BaseContact contact = (BaseContact) getItem(position);

        // A null convertView means there is no recycled row. The new row keeps its ViewHolder in
        // its tag, so later calls skip the findViewById lookups.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.item_search_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarImageView = convertView.findViewById(R.id.contact_img_head);
            viewHolder.nameTextView = convertView.findViewById(R.id.name_tv);
            viewHolder.emailTextView = convertView.findViewById(R.id.email_tv);
            viewHolder.departmentTextView = convertView.findViewById(R.id.department_tv);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.avatarImageView.setImageDrawable(CircleImageView.createTextDrawable(contact.getEmail(), contact.getDisplayName()));
        viewHolder.nameTextView.setText(contact.getDisplayName());
        viewHolder.emailTextView.setText(contact.getEmail());

        // Only positions longer than one character are shown, wrapped as "  ( position )". Null,
        // empty or one-character values hide the label and clear its text, so a recycled row shows
        // nothing stale.
        if (contact.getPosition()!=null&&contact.getPosition().length()>1){
            viewHolder.departmentTextView.setVisibility(View.VISIBLE);
            viewHolder.departmentTextView.setText("  ( "+contact.getPosition()+" )");
        }else {
            viewHolder.departmentTextView.setVisibility(View.GONE);
            viewHolder.departmentTextView.setText("");
        }

        // This check runs last, so it sets the label's final visibility: hidden for this one
        // channel, and visible for every other channel, even when the text was cleared above.
        if (SystemTool.getChannel(context).equals("cnooc")){
            viewHolder.departmentTextView.setVisibility(View.GONE);
        }else {
            viewHolder.departmentTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }



    @Override
    public Filter getFilter() {
        // Created once and reused on every later call.
        if (filter == null) {
            filter = new ContactSearchResultAdapter.EmailAddressFilter();
        }

        return filter;
    }

    class EmailAddressFilter extends Filter {

        private Filter.FilterResults results;

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }


    }
}

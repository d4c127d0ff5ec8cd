/*
 * Shows a list of domain strings, one per row, and puts a heading above the rows for two specific
 * domains. getView sets a different heading text for each of those two values, hides the heading
 * for every other value, and then writes the domain itself into the row.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import java.util.List;

public class ListPickDomainAdapter extends BaseAdapter {

    Context context;
    List<String> list;

    public ListPickDomainAdapter(Context context, List<String> list) {
        this.context = context;
        // The list is held by reference, so its size and order drive the rows directly.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listpickdomain_item, null);
            holder.tv_pickdomain_name = convertView.findViewById(R.id.tv_pickdomain_name);
            holder.lin_domain_top = convertView.findViewById(R.id.lin_domain_top);
            holder.tv_domain_toptext = convertView.findViewById(R.id.tv_domain_toptext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Matching is exact and case-sensitive, so an upper-case variant of either domain gets no
        // heading. The final else hides the heading because a reused row may still show one from
        // an earlier domain.
        if (list.get(position).equals("corp-mail.example")){
            holder.lin_domain_top.setVisibility(View.VISIBLE);
            holder.tv_domain_toptext.setText(R.string.pick_domain_Unite);
        }else if (list.get(position).equals("intl-mail.example")){
            holder.lin_domain_top.setVisibility(View.VISIBLE);
            holder.tv_domain_toptext.setText(R.string.pick_domain_self);
        }else {
            holder.lin_domain_top.setVisibility(View.GONE);
        }
        // The domain text is set after the heading logic and for every row, including the two
        // headed ones.
        holder.tv_pickdomain_name.setText(list.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView tv_pickdomain_name;
        LinearLayout lin_domain_top;
        TextView tv_domain_toptext;
    }

}

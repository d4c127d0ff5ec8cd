/*
 * Shows a list of authentication type codes as rows. Each of three known codes gets a fixed text
 * label, and a marker appears on the rows whose code also appears in authelist. Every row inflates
 * the same layout into its own holder, and binding only writes the label and possibly turns the
 * marker on.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cnpc.com.cn.umail.R;

import java.util.List;

public class MfaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context contex;
    LayoutInflater mInflater;
    /**
     * Type codes shown, one row each, in list order.
     */
    List<String> list;
    /**
     * Codes to mark: a row's marker becomes visible when its code equals any entry here.
     */
    List<String> authelist;

    public MfaListAdapter(Context contex, List<String> list, List<String> authelist) {
        this.contex = contex;
        this.list = list;
        this.authelist = authelist;
        mInflater = LayoutInflater.from(contex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.mfalist_item, parent, false);
        MfaListViewholder holder = new MfaListViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MfaListViewholder) {
            MfaListViewholder viewholder = (MfaListViewholder) holder;
            String type=list.get(position);
            // A code outside the three cases leaves the label with whatever text the layout or an
            // earlier binding gave it.
            switch (type){
                case "AUTH_USER_PWD":
                    viewholder.mText.setText("用户名密码登录");
                    break;
                case "AUTH_SMS_CODE":
                    viewholder.mText.setText("短信验证码登录");
                    break;
                case "AUTH_QUESTION_ANSWER":
                    viewholder.mText.setText("回答问题登录");
                    break;
            }

            // The loop only ever makes the marker visible. It keeps scanning after a match, so a
            // code listed twice in authelist has no further effect.
            for (int i=0;i<authelist.size();i++){
                if (authelist.get(i).equals(list.get(position))){
                    viewholder.mIsauthe.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position's row.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MfaListViewholder extends RecyclerView.ViewHolder {
        ImageView mPhoto, mIsauthe;
        TextView mText;

        public MfaListViewholder(View view) {
            super(view);
            mPhoto = view.findViewById(R.id.im_mfaitem_photo);
            mText = view.findViewById(R.id.tv_mfaitem_text);
            mIsauthe = view.findViewById(R.id.im_mfaitem_isselet);
        }
    }

}

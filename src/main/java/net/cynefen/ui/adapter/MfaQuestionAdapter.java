/*
 * Shows a list of questions, each a map read by the keys "question" and "qid", with an answer
 * field on each row, and collects the answers on demand. onBindViewHolder records in listed which
 * field is bound at which position. getContent reads each recorded field's text and pairs it with
 * that position's "qid". A position whose field is not recorded in listed gives no answer.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cnpc.com.cn.umail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MfaQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context contex;
    LayoutInflater mInflater;
    List<Map<String,String>> list;
    List<Map<String,String>> listanswer;
    /**
     * Indexed by adapter position, with null where no field is recorded. A field is held in at
     * most one slot, because binding it clears its old slot.
     */
    ArrayList<EditText> listed;
    /**
     * Scratch field. Each answer gets a fresh map, so entries already added to the result are not
     * overwritten.
     */
    Map<String,String>answerEntry;

    public MfaQuestionAdapter(Context contex, List<Map<String,String>> list) {
        this.contex = contex;
        this.list = list;
        mInflater = LayoutInflater.from(contex);
        listed=new ArrayList<>();
        listanswer=new ArrayList<>();
    }

    /**
     * Pairs the field bound at position i with the i-th question. Positions without a bound field
     * are skipped.
     */
    public List<Map<String,String>> getContent(){
        listanswer=new ArrayList<>();
        for (int i=0;i<listed.size();i++){
            // Results are collected in a fresh listanswer on each call.
            if (listed.get(i)==null) continue;
            answerEntry=new HashMap<String, String>();
            answerEntry.put("qid",list.get(i).get("qid"));
            answerEntry.put("answer",listed.get(i).getText().toString());
            listanswer.add(answerEntry);
        }

        return listanswer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.answer_item, parent, false);
        MfaQuestionViewholder holder = new MfaQuestionViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MfaQuestionViewholder) {
            MfaQuestionViewholder viewholder = (MfaQuestionViewholder) holder;
            viewholder.mTvMfaquesrion.setText(list.get(position).get("question"));
            // Stores the field at its position so its text can be read later in getContent.
            int old = listed.indexOf(viewholder.mEdAnsewer);
            // Clearing the field's earlier slot stops one field from answering for two positions.
            // The list is then padded with nulls up to this position. Example: a field bound at 0
            // and then at 3 leaves listed as [null, null, null, field].
            if (old >= 0) listed.set(old, null);
            while (listed.size() <= position) listed.add(null);
            listed.set(position, viewholder.mEdAnsewer);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MfaQuestionViewholder extends RecyclerView.ViewHolder {
        TextView mTvMfaquesrion;
        EditText mEdAnsewer;

        public MfaQuestionViewholder(View view) {
            super(view);
            mTvMfaquesrion = view.findViewById(R.id.tv_mfaquesrion);
            mEdAnsewer = view.findViewById(R.id.ed_ansewer);
        }
    }
}

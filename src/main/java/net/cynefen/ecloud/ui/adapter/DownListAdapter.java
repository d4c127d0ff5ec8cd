/*
 * RecyclerView adapter for downloads in progress. A row's button label comes from mStates; when no
 * state is stored, it comes from whether the row's record in mFileInfoMap has received bytes. A
 * tap on the button updates the state, calls the IDownLoderListener, and rebinds the row. The
 * owner fills the rows with setData, supplies records through getFileInfoMap, and can redraw
 * progress with bindProgress. Delete removes the id from all three collections.
 */
package net.cynefen.ecloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wenld.downloadutils.bean.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.utils.BytetoKbUtils;

/**
 * The downloads in progress: one row per disk file with its progress and a button that starts,
 * pauses or resumes it. The rows' download records are kept in the file info map by file id.
 */
public class DownListAdapter extends RecyclerView.Adapter<DownListAdapter.Holder> {
    /**
     * Button states: NEW shows start, RUNNING shows stop, and STOPPED shows reload.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPED = 2;

    private final LayoutInflater mInflater;
    /**
     * Records keyed by index id and filled by the owner through getFileInfoMap. A row without a
     * record shows zero progress, and its start passes an empty url.
     */
    private final Map<String, FileInfo> mFileInfoMap = new HashMap<>();
    /**
     * Set only by taps. An id missing here has its state derived from its record each time the row
     * is bound.
     */
    private final Map<String, Integer> mStates = new HashMap<>();
    /**
     * setData stores the caller's list itself, so a delete also removes the row from the caller's
     * list.
     */
    private List<FileList.DataBean> mDatas = new ArrayList<>();
    private IDownLoderListener mListener;

    public interface IDownLoderListener {
        void start(String id, String url, String fileName, int position);

        void stop(String id, int position);

        void reload(String id, int position);

        void delete(String id, int position);
    }

    public DownListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setLoderListener(IDownLoderListener listener) {
        mListener = listener;
    }

    public Map<String, FileInfo> getFileInfoMap() {
        return mFileInfoMap;
    }

    public void setData(List<FileList.DataBean> datas) {
        // Nothing is notified here; the caller has to refresh the list after setting data.
        mDatas = datas;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.disk_downingitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final FileList.DataBean bean = mDatas.get(position);
        final String id = bean.getIndex_id();
        holder.name.setText(bean.getStorage_name());
        FileInfo info = mFileInfoMap.get(id);
        Integer state = mStates.get(id);
        if (state == null) {
            // A record with bytes received was stopped before; one without is new.
            state = info != null && info.getFinished() > 0 ? STATE_STOPPED : STATE_NEW;
        }
        holder.action.setText(state == STATE_RUNNING ? R.string.disk_stop
                : state == STATE_STOPPED ? R.string.disk_reload : R.string.disk_start);
        // Re-enabled on every bind because bindProgress disables the button for a finished record
        // and holders are recycled.
        holder.action.setEnabled(true);
        if (info != null) {
            bindProgress(holder, info);
        } else {
            // Clears progress left by another file that this recycled holder showed before.
            holder.progressBar.setProgress(0);
            holder.progress.setText("");
        }
        // Captures the state shown at bind time, so a tap acts on what the button says.
        final int current = state;
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // Reads the holder's current position instead of the bound one, because deletes
                // shift rows without rebinding them.
                int pos = holder.getAdapterPosition();
                if (current == STATE_RUNNING) {
                    mStates.put(id, STATE_STOPPED);
                    mListener.stop(id, pos);
                } else if (current == STATE_STOPPED) {
                    // A stopped download resumes through reload rather than start.
                    mStates.put(id, STATE_RUNNING);
                    mListener.reload(id, pos);
                } else {
                    mStates.put(id, STATE_RUNNING);
                    FileInfo record = mFileInfoMap.get(id);
                    mListener.start(id, record == null ? "" : record.getUrl(), bean.getStorage_name(), pos);
                }
                // Rebinding makes onBindViewHolder read the new state from mStates and relabel the
                // button.
                notifyItemChanged(pos);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mListener != null) {
                    // The listener is told before the row's data is dropped, so the id and
                    // position it receives still refer to the row.
                    mListener.delete(id, pos);
                }
                mStates.remove(id);
                mFileInfoMap.remove(id);
                // Removes the row from the shared list and then calls notifyItemRemoved, so later
                // rows slide up without a full rebind.
                mDatas.remove(pos);
                notifyItemRemoved(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Shows a record's progress in its row; a finished record shows its size. */
    public static void bindProgress(Holder holder, FileInfo fileInfo) {
        long length = fileInfo.getLength();
        // A finished record shows 100. Otherwise the percent is finished × 100 ÷ length, for
        // example 512 × 100 / 2048 = 25. A length of 0 or less gives 0. Multiplying by 100L keeps
        // the product in long arithmetic.
        int percent = fileInfo.getOver() ? 100 : length > 0 ? (int) (fileInfo.getFinished() * 100L / length) : 0;
        holder.progressBar.setProgress(percent);
        if (fileInfo.getOver()) {
            holder.progress.setText(BytetoKbUtils.getNetFileSizeDescription(length));
            // A finished file's button is disabled, so the file cannot be started again.
            holder.action.setEnabled(false);
        } else {
            // For example, 1536 bytes of 5 MiB shows "1.50KB / 5.00MB"; with an unknown length it
            // shows only "1.50KB".
            holder.progress.setText(BytetoKbUtils.getNetFileSizeDescription(fileInfo.getFinished())
                    + (length > 0 ? " / " + BytetoKbUtils.getNetFileSizeDescription(length) : ""));
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ProgressBar progressBar;
        final TextView progress;
        final Button action;
        final Button delete;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_downing_name);
            progressBar = itemView.findViewById(R.id.pb_downing);
            progress = itemView.findViewById(R.id.tv_downing_progress);
            action = itemView.findViewById(R.id.bt_downing_action);
            delete = itemView.findViewById(R.id.bt_downing_delete);
        }
    }
}

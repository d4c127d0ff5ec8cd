// Stand-in for HorizontalDividerItemDecoration of recyclerview-flexibledivider (com.yqritc, not
// served here): a thin line between the rows of a vertical list, drawn by RecyclerView's own
// DividerItemDecoration.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class HorizontalDividerItemDecoration extends DividerItemDecoration {

    private HorizontalDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(mContext);
        }
    }
}

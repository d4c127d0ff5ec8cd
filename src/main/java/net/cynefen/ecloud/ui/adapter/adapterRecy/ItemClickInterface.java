package net.cynefen.ecloud.ui.adapter.adapterRecy;

import android.view.View;

/**
 * A tap on a row of an IAdapter, with the row's item.
 */
public interface ItemClickInterface<M> {
    void onItemClick(View view, int position, M item);
}

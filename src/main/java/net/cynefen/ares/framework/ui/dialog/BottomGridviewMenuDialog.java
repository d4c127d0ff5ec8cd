/*
 * Builds a bottom-anchored dialog entirely in code: a hidden title above a four-column grid.
 * setBottomMenuInfo fills the title and the grid from a list of entries. A tap closes the dialog
 * and then passes the tapped entry to the listener from setGridViewMenuItemClickListener. That
 * listener is read only when an entry is tapped, so it may be set before or after the menu info.
 */
package net.cynefen.ares.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cynefen.ares.framework.model.BottomMenuBean;

import java.util.List;

/**
 * A menu of icons with labels in a grid at the bottom of the screen; choosing one closes the
 * dialog and reports the entry.
 */
public class BottomGridviewMenuDialog extends Dialog {

    private static final int COLUMNS = 4;

    public interface GridViewMenuItemClickListener {
        void onGridViewMenuItemClickListener(BottomMenuBean menuBean);
    }

    private final TextView mTitle;
    private final GridView mGridView;
    private GridViewMenuItemClickListener mListener;

    public BottomGridviewMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px, used for the outer padding,
        // the gap under the title and the grid's row spacing.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFFFFFFFF);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(0, 0, 0, padding);
        mTitle.setVisibility(View.GONE);
        content.addView(mTitle);
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setVerticalSpacing(padding);
        content.addView(mGridView);
        setContentView(content);
        Window window = getWindow();
        // Anchors the window to the bottom edge, full screen width and only as tall as its
        // content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A null title leaves the menu without one. */
    public void setBottomMenuInfo(String title, final List<BottomMenuBean> menus) {
        mTitle.setText(title);
        // Visibility depends only on null: an empty string still shows an empty title row with its
        // bottom padding.
        mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        // Resource id 0 is passed because getView below builds its own TextView and never inflates
        // a layout; a recycled view is reused by casting it back to TextView.
        mGridView.setAdapter(new ArrayAdapter<BottomMenuBean>(getContext(), 0, menus) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = convertView != null ? (TextView) convertView : new TextView(getContext());
                BottomMenuBean menu = getItem(position);
                item.setGravity(Gravity.CENTER);
                item.setText(menu.getName());
                // Puts the entry's icon above its label.
                item.setCompoundDrawablesWithIntrinsicBounds(0, menu.getIconRes(), 0, 0);
                return item;
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first closes the dialog even when no listener has been set.
                dismiss();
                if (mListener != null) {
                    // position indexes the same list handed to the adapter, so it maps straight to
                    // the tapped entry.
                    mListener.onGridViewMenuItemClickListener(menus.get(position));
                }
            }
        });
    }

    public void setGridViewMenuItemClickListener(GridViewMenuItemClickListener listener) {
        mListener = listener;
    }
}

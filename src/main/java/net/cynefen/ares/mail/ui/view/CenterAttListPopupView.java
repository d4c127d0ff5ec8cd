/*
 * A centred popup that lists strings with an icon per row, shows a save path, and offers a
 * create-folder button and an OK button. Callers set the data, save path and confirm listener
 * before the popup is created, because onCreate binds the views and wraps the data in the adapter.
 * realPath is the filesystem path and displayPath is the label shown to the user. Creating a
 * folder moves both one level deeper, and OK hands realPath to the confirm listener before
 * dismissing. Row taps go to the select listener, may move the check mark, and may close the
 * popup.
 */
package net.cynefen.ares.mail.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.easyadapter.EasyAdapter;
import com.lxj.easyadapter.MultiItemTypeAdapter;
import com.lxj.easyadapter.ViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.widget.CheckView;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.io.File;
import java.util.Arrays;

import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.XPopupConfirmListener;

import org.apache.commons.lang3.StringUtils;

public class CenterAttListPopupView extends CenterPopupView {
    TextView tv_title;
    RecyclerView recyclerView;
    String[] data;
    TextView tv_savePath;
    Button bt_createFolder;
    TextView tv_ok;
    /**
     * -1 means no selection mode; any other value turns on the check mark and the highlight colour
     * for that row in bind.
     */
    int checkedPosition=-1;
    /**
     * realPath and displayPath are kept in step only when a folder is created; setSavePath can
     * change realPath alone.
     */
    String realPath;
    String displayPath;
    XPopupConfirmListener confirmListener;

    /**
     * The inherited layout ids are assigned before addInnerContent because that call inflates
     * whatever getImplLayoutId returns. A value of 0 for either id selects the default layout.
     */
    public CenterAttListPopupView(Context context, int bindLayoutId, int bindItemLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
        addInnerContent();
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId == 0 ? R.layout._xpopup_center_att_impl_list : bindLayoutId;
    }

    private void initView(){
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView =  findViewById(R.id.recyclerView_att);
        // Only a layout supplied by the caller gets a LinearLayoutManager set in code.
        if (bindLayoutId != 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        tv_title = findViewById(R.id.tv_title_att);
        tv_title.setText(R.string.mc_mail_attachment_save_fail);
        tv_ok = findViewById(R.id.tv_ok);

        tv_savePath = findViewById(R.id.tv_att_path);
        // displayPath is still null if setSavePath has not been called yet; in that case the label
        // keeps the text from the layout.
        if (displayPath != null) {
            tv_savePath.setText(displayPath);
        }

        bt_createFolder = findViewById(R.id.bt_create_path);

        // Both buttons are null-checked because a layout supplied by the caller may leave them
        // out.
        if(tv_ok!=null){
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives realPath as it is at tap time, including any folders
                    // created in this popup.
                    confirmListener.onConfirm(realPath);
                    dismiss();
                }
            });
        }

        if(bt_createFolder!=null){
            bt_createFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new XPopup.Builder(getContext())
                            .autoOpenSoftInput(true)
                            .isDestroyOnDismiss(true)
                            .asInputConfirm(getContext().getString(R.string.mail_create_new_folder), null,
                                    getContext().getString(R.string.mail_creat_folder),
                                    new OnInputConfirmListener() {
                                        @Override
                                        public void onConfirm(String text) {
                                            // A blank name creates nothing, but
                                            // onCreateFolderConfirm below is still called with
                                            // that text.
                                            if(StringUtils.isNotBlank(text)){
                                                // Example: with realPath "/a/b" and text "x", the
                                                // path is "/a/b/x"; mkdirs also creates any missing
                                                // parents.
                                                File temp = new File(realPath + File.separator + text);
                                                if(!temp.exists()){
                                                    temp.mkdirs();
                                                }
                                                // isDirectory is checked instead of the result of
                                                // mkdirs, so an existing folder is entered as well.
                                                // If a plain file with that name exists, or creation
                                                // fails, both paths stay unchanged.
                                                if(temp.isDirectory()){
                                                    realPath = realPath + File.separator + text;
                                                    displayPath = displayPath + " > " + text ;
                                                    tv_savePath.setText(displayPath);
                                                }
                                            }
                                            confirmListener.onCreateFolderConfirm(text);
                                        }
                                    })
                            .show();
                }
            });
        }

        // data must already be set, because Arrays.asList is applied here. An item layout id of 0
        // uses the library's plain text row.
        final EasyAdapter adapter = new EasyAdapter<String>(Arrays.asList(data), bindItemLayoutId == 0 ? com.lxj.xpopup.R.layout._xpopup_adapter_text_match : bindItemLayoutId) {
            @Override
            protected void bind(ViewHolder holder, String s, int position) {
                holder.setText(com.lxj.xpopup.R.id.tv_text,s);
                ImageView imageView = holder.getViewOrNull(com.lxj.xpopup.R.id.iv_image);
                if(imageView!=null){
                    imageView.setVisibility(VISIBLE);
                    imageView.setBackgroundResource(R.drawable.txt_attachment_tag);
                }
                //如果设置了选中的位置
                if(checkedPosition!=-1){
                    // In selection mode only the checked row shows its check view, tinted with the
                    // primary colour; the other rows hide theirs.
                    if(holder.getViewOrNull(com.lxj.xpopup.R.id.check_view)!=null) {
                        holder.getView(com.lxj.xpopup.R.id.check_view).setVisibility(position == checkedPosition ? VISIBLE : GONE);
                        ((CheckView) holder.getView(com.lxj.xpopup.R.id.check_view)).setColor(XPopup.getPrimaryColor());
                    }
                    ((TextView) holder.getView(com.lxj.xpopup.R.id.tv_text)).setTextColor(position==checkedPosition ? XPopup.getPrimaryColor() :
                            getResources().getColor(com.lxj.xpopup.R.color._xpopup_title_color));
                }else {
                    // Without selection mode the check view is hidden and the text is centred.
                    if(holder.getViewOrNull(com.lxj.xpopup.R.id.check_view)!=null) holder.getView(com.lxj.xpopup.R.id.check_view).setVisibility(GONE);
                    ((TextView) holder.getView(com.lxj.xpopup.R.id.tv_text)).setGravity(Gravity.CENTER);
                }

                // With the default row layout this runs after the checked-row colour above, so the
                // theme's text colour replaces the highlight.
                if(bindItemLayoutId == 0){
                    if(popupInfo.isDarkTheme) {
                        ((TextView) holder.getView(com.lxj.xpopup.R.id.tv_text)).setTextColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_white_color));
                    } else {
                        ((TextView) holder.getView(com.lxj.xpopup.R.id.tv_text)).setTextColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_dark_color));
                    }
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position is bounds-checked against the adapter data before the select
                // listener is called.
                if (selectListener != null && position >= 0 && position < adapter.getData().size())
                    selectListener.onSelect(position, (String) adapter.getData().get(position));
                // The check mark moves only in selection mode; notifyDataSetChanged rebinds every
                // row, so the previously checked row loses its mark.
                if (checkedPosition != -1) {
                    checkedPosition = position;
                    adapter.notifyDataSetChanged();
                }
                if (popupInfo.autoDismiss) dismiss();
            }
        });

        recyclerView.setAdapter(adapter);
        // Called last, once recyclerView and tv_title are bound, because the theme overrides below
        // use both.
        applyTheme();
    }

    public void setConfirmListener(XPopupConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void applyDarkTheme() {
        super.applyDarkTheme();
        ((VerticalRecyclerView)recyclerView).setupDivider(true);
        tv_title.setTextColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_white_color));
        findViewById(com.lxj.xpopup.R.id.xpopup_divider).setBackgroundColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_list_dark_divider));
    }

    @Override
    protected void applyLightTheme() {
        super.applyLightTheme();
        ((VerticalRecyclerView)recyclerView).setupDivider(false);
        tv_title.setTextColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_dark_color));
        findViewById(com.lxj.xpopup.R.id.xpopup_divider).setBackgroundColor(getResources().getColor(com.lxj.xpopup.R.color._xpopup_list_divider));
    }

    /**
     * Must be called before the popup is created, because onCreate builds the adapter from this
     * array.
     */
    public CenterAttListPopupView setStringData( String[] data) {
        this.data = data;
        return this;
    }

    /**
     * The first call sets realPath and a fixed display label. Later calls only append "/" and the
     * path to realPath. Example: setSavePath("/a") followed by setSavePath("b") gives realPath
     * "/a/b" and leaves the label unchanged. The label is refreshed if the view is already bound.
     */
    public void setSavePath(String path) {
        if(this.realPath == null){
            this.realPath = path;
            this.displayPath = "我的手机 > Documents";
        }else{
            this.realPath += "/" + path;
        }
        if(tv_savePath!=null){
            tv_savePath.setText(displayPath);
        }

    }

    private OnSelectListener selectListener;

    public CenterAttListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * Any value other than -1 turns on selection mode for the rows.
     */
    public CenterAttListPopupView setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        return this;
    }

    @Override
    protected int getMaxWidth() {
        // A maxWidth of 0 in popupInfo falls back to the width limit of the superclass.
        return popupInfo.maxWidth == 0 ? super.getMaxWidth() : popupInfo.maxWidth;
    }
}

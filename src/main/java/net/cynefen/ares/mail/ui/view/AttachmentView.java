/*
 * Builds a card for one mail attachment that shows its name and formatted size. Tapping the card
 * stores the attachment as the current one on the shared MailManager and opens the preview screen.
 * At construction it also copies the manager's current account, folder and mail into fields.
 */
package net.cynefen.ares.mail.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.AttachmentPreviewActivity;
import net.cynefen.ares.mail.util.SizeFormatter;

public class AttachmentView extends CardView {

    private static final String TAG = "AttachmentView";

    private Context mContext;

    private MailManager mMailManager;

    private MailAttachment mMailAttachment;

    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileSize;

    // 上下文信息
    private MailAccount mMailAccount;
    private MailFolder mMailFolder;
    private Mail mMail;


    private ImageView mPreviewIcon;
    private ImageView mOpenIcon;

    /**
     * The context is stored before init runs, because init uses mContext both to get the manager
     * and to format the size.
     */
    public AttachmentView(Context context, MailAttachment mailAttachment) {
        super(context);
        mContext = context;
        init(mailAttachment);
    }

    private void init(MailAttachment mailAttachment) {
        // The account, folder and mail read below are whatever the manager holds at construction
        // time; later changes on the manager are not reflected here.
        mMailManager = MailManager.getInstance(mContext);
        // 上下文信息
        mMailAccount = mMailManager.getCurrentAccount();
        mMailFolder = mMailManager.getCurrentFolder();
        mMail = mMailManager.getCurrentMail();

        mMailAttachment = mailAttachment;

        // Inflating with this card as the root attaches the layout's children to the card, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.item_mail_attachment_list, this);

        mFileIcon = findViewById(R.id.image_file_icon);

        mFileName = findViewById(R.id.text_file_name);

        mFileSize = findViewById(R.id.text_file_size);

        mFileName.setText(mMailAttachment.getName());
        mFileSize.setText(SizeFormatter.formatSize(mContext, mMailAttachment.getSize()));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current attachment must be set before the activity starts, since actionStart
                // is given only a context and the preview has to read the attachment from the
                // manager.
                mMailManager.setCurrentAttachment(mMailAttachment);
                AttachmentPreviewActivity.actionStart(mContext);
            }
        });
    }

}

package net.cynefen.ares.framework.ui.guide.component;

import net.cynefen.ares.framework.R;

/**
 * Tap here to open the folder list.
 */
public class MailFolderOpenGuide extends TargetGuide {

    @Override
    protected int getTipRes() {
        return R.string.baseui_guide_mail_folder_open;
    }
}

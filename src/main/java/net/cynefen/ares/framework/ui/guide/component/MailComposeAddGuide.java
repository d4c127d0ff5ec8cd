package net.cynefen.ares.framework.ui.guide.component;

import net.cynefen.ares.framework.R;

/**
 * Tap + to add recipients from your contacts.
 */
public class MailComposeAddGuide extends TargetGuide {

    @Override
    protected int getTipRes() {
        return R.string.baseui_guide_mail_compose_add;
    }
}

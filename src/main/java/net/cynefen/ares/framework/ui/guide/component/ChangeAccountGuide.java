package net.cynefen.ares.framework.ui.guide.component;

import net.cynefen.ares.framework.R;

/**
 * Tap the title to switch between accounts.
 */
public class ChangeAccountGuide extends TargetGuide {

    @Override
    protected int getTipRes() {
        return R.string.baseui_guide_change_account;
    }
}

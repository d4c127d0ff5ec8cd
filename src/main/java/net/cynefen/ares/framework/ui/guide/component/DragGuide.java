package net.cynefen.ares.framework.ui.guide.component;

import net.cynefen.ares.framework.R;

/**
 * Drag the unread count away to mark every mail as read.
 */
public class DragGuide extends TargetGuide {

    @Override
    protected int getTipRes() {
        return R.string.baseui_guide_drag;
    }
}

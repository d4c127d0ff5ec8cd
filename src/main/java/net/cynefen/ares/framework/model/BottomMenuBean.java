package net.cynefen.ares.framework.model;

/**
 * One entry of a bottom menu: what it does, its label and its icon.
 */
public class BottomMenuBean {

    public enum MenuEnum {
        SEND_TO_FRIEND,
        COPY_LINK,
        OPEN_OUT_BROWSER,
        SHARE_TO_WX_CIRCLE,
        SHARE_TO_WX_FRIEND
    }

    private final MenuEnum menuId;
    private final String name;
    private final int iconRes;

    public BottomMenuBean(MenuEnum menuId, String name, int iconRes) {
        this.menuId = menuId;
        this.name = name;
        this.iconRes = iconRes;
    }

    public MenuEnum getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    /** 0 when the entry has no icon. */
    public int getIconRes() {
        return iconRes;
    }
}

package net.cynefen.ares.framework.listener;

/**
 * Lets a fragment change the toolbar of the activity that hosts it.
 */
public interface FragmentListener {

    /**
     * A null argument leaves that part of the toolbar as it is.
     */
    void setTitle(String title, String subTitle, String rightBtnText);

    /**
     * @param enabled    whether the right button can be pressed
     * @param alwaysShow keep the button visible while it is disabled
     */
    void setRightBtnTitle(boolean enabled, boolean alwaysShow, String rightBtnText);
}

package net.cynefen.ares.framework.mail;

/**
 * What the mail module asks of the main screen that hosts it.
 */
public interface MainActivityAbilityForMail {

    enum SelectAction {
        Select_All,
        UnSelect_All
    }

    void selectFolder();

    void showSendMailProgress();

    void hideSendMailProgress();

    /** progress out of 100. */
    void setSendMailProgress(int progress);

    void updateViewForMailListEdit(SelectAction selectAction);

    void updateViewForCancelMailListEdit();

    void hideBottomBar();

    void showBottomBar();
}

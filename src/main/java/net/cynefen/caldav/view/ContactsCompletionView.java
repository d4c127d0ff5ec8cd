/*
 * Token-entry text field for contacts: each chosen ContactInfoWrapper is shown as an inflated
 * contact_token chip labelled with its display name, and typed text becomes a temporary contact
 * only when it contains "@". One contact can be set aside, and any token with the same email is
 * then ignored. The created input connection and a list-pick helper stay reachable within the
 * package so the field can be driven directly.
 */
package net.cynefen.caldav.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import net.cynefen.lcaldav.R;
import net.cynefen.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView<ContactInfoWrapper> {

    /**
     * Holds at most one contact; null turns ignoring off, and each setPersonToIgnore call replaces
     * the previous one.
     */
    ContactInfoWrapper personsToIgnore;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(ContactInfoWrapper person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params while false keeps the chip unattached; the root of
        // contact_token must be a TokenTextView or this cast fails.
        TokenTextView token = (TokenTextView) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        token.setText(person.getDisplayName());

        return token;
    }

    @Override
    protected ContactInfoWrapper defaultObject(String completionText) {
        //Stupid simple example of guessing if we have an email or not
        if (completionText.contains("@")) {
            // The typed text fills both arguments; any text without "@" returns null, so no token
            // is made from it.
            return ContactInfoWrapper.buildTempContact(completionText, completionText);
        } else {
            return null;
        }
    }

    /**
     * The last connection returned by onCreateInputConnection, kept so code in the package can
     * reach it.
     */
    InputConnection testAccessibleInputConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        testAccessibleInputConnection = super.onCreateInputConnection(outAttrs);
        return testAccessibleInputConnection;
    }

    void setPersonToIgnore(ContactInfoWrapper p) {
        personsToIgnore = p;
    }

    @Override
    public boolean shouldIgnoreToken(ContactInfoWrapper token) {
        if (personsToIgnore != null) {
            // Matching is by email alone; the stored contact's email is dereferenced, so it must
            // be non-null, while a null token email simply does not match.
            if (personsToIgnore.getEmail().equals(token.getEmail())) {
                return true;
            }
        }
        return false;
    }

    public void simulateSelectingPersonFromList(ContactInfoWrapper p) {
        // Repeats the steps of picking p from the dropdown: convert it, then replace the text
        // under completion; the string convertSelectionToString returns is not used here.
        convertSelectionToString(p);
        replaceText(currentCompletionText());
    }
}

/*
 * Opens a voting page in the web view screen for an email taken from the starting intent. If that
 * email does not pass suitEmail, the screen closes before any page loads. The email is kept in a
 * field, so onCreate and refresh build the same query URL. Two static checks, one on the date and
 * one on the email, let callers decide before launching.
 */
package net.cynefen.ares.framework.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.cynefen.ares.framework.R;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class Vote2017Activity extends WebViewActivity {

    public static final String INTENT_KEY_EMAIL = "intent_key_email";

    private static final String URL_PARAM_NAME = "name";
    private static final String URL_PARAM_DEP = "dep";
    private static final String URL_PARAM_EMAIL = "email";

    private static final String URL_VOTE = "http://poll.example/vote.aspx?";

    private String mEmail;

    public static void actionVote(Context context, String email) {
        Intent intent = new Intent(context, Vote2017Activity.class);
        intent.putExtra(INTENT_KEY_EMAIL, email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            mEmail = getIntent().getStringExtra(INTENT_KEY_EMAIL);
        }

        // A null email also fails here, because StringUtils.endsWith returns false for null. The
        // return stops the load below on a screen that is already finishing.
        if(!suitEmail(mEmail)){
            finish();
            return;
        }

        getUrl(buildUrl());
    }

    @Override
    protected void refresh() {
        getUrl(buildUrl());
    }

    @Override
    protected String getWebViewTitle() {
        return getString(R.string.party_vote_title);
    }

    /**
     * True only for days strictly after a fixed calendar date. On that date itself it returns
     * false, because isAfter excludes equality.
     */
    public static boolean after2016EndParty(){
        LocalDate endParty2016 = new LocalDate(2017, 1, 23);
        LocalDate now = LocalDate.now();
        if(now.isAfter(endParty2016)){
            return true;
        }
        return false;
    }

    public static boolean suitEmail(String email){
        if(StringUtils.endsWith(email, "company.example")){
            return true;
        }
        return false;
    }

    /**
     * Appends only the email parameter, percent-encoded by Uri.encode, so a.b@x becomes
     * email=a.b%40x. The base already ends in '?', so no separator is added.
     */
    private String buildUrl(){
        StringBuilder buffer = new StringBuilder(URL_VOTE);

        buffer.append(URL_PARAM_EMAIL)
                .append("=")
                .append(Uri.encode(mEmail));

        return buffer.toString();
    }
}

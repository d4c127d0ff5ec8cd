/*
 * Hosts a fixed live-stream page in the shared web view screen, loading the same address when
 * created and on each refresh.
 */
package net.cynefen.ares.framework.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cynefen.ares.framework.R;

public class PartyLiveActivity extends WebViewActivity {

    private static final String LIVE_URL = "http://live.bilibili.com/3219666";

    /**
     * Starts the screen with no extras, because the page address is fixed and only a context is
     * needed.
     */
    public static void actionPartyLive(Context context) {
        Intent intent = new Intent(context, PartyLiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUrl(LIVE_URL);
    }

    @Override
    protected void refresh() {
        getUrl(LIVE_URL);
    }

    @Override
    protected String getWebViewTitle() {
        return getString(R.string.party_live_title);
    }
}

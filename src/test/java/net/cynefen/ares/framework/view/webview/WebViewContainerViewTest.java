package net.cynefen.ares.framework.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.cynefen.ui.view.UnsupportedProtcolInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerViewTest {

    @Test
    public void otherSchemesGoToAnAppAndWebPagesLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewContainerView view = new WebViewContainerView(activity);
        view.addInterceptor(new UnsupportedProtcolInterceptor(activity));

        view.loadUrl("mailto:help@example.com");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:help@example.com", sent.getDataString());
        assertNull(view.getUrl());

        view.loadUrl("file:///android_asset/xieyi.html");
        assertEquals("file:///android_asset/xieyi.html", view.getUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

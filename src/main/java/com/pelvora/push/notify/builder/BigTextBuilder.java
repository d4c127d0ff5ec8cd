/*
 * Gives notifications the expandable big-text style.
 */
package com.pelvora.push.notify.builder;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.BigTextStyle样式构建器
 *
 */
public class BigTextBuilder extends BaseBuilder {

    @Override
    protected void beforeBuild() {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(mContentTitle)
                .bigText(mContentText)
                .setSummaryText(mSummaryText);
        // Title, text and summary are read when this runs, so set them first.
        setStyle(bigTextStyle);
    }
}

/*
 * Template for building a system notification: the caller stores the texts with setContent, and
 * build first calls the subclass hook beforeBuild, which may choose a style through setStyle.
 * Build then assembles the NotificationCompat notification with the given channel and small icon.
 */
package com.pelvora.push.notify.builder;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builds a notification from a title, text and summary; a subclass sets its style in beforeBuild.
 */
public abstract class BaseBuilder {
    protected CharSequence mContentTitle;
    protected CharSequence mContentText;
    protected CharSequence mSummaryText;
    private NotificationCompat.Style mStyle;

    public BaseBuilder setContent(CharSequence title, CharSequence text, CharSequence summary) {
        mContentTitle = title;
        mContentText = text;
        mSummaryText = summary;
        return this;
    }

    protected abstract void beforeBuild();

    protected void setStyle(NotificationCompat.Style style) {
        mStyle = style;
    }

    public Notification build(Context context, String channelId, int smallIcon) {
        // Runs first so that the subclass can set mStyle from the texts already stored; a style
        // set after this point would not reach this notification.
        beforeBuild();
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setStyle(mStyle)
                .build();
    }
}

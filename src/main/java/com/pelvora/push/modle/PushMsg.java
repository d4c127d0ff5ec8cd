package com.pelvora.push.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A message handed from a platform receiver to the app's PushReceiver: a notification (id, title,
 * description, content) or a pass-through message (content, description), with its extras.
 */
public class PushMsg implements Parcelable {
    private int id;
    private String title;
    private String desc;
    private String content;
    private HashMap<String, String> extras;

    public PushMsg(int id, String title, String desc, String content, Map<String, String> extras) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.content = content;
        this.extras = extras == null ? null : new HashMap<>(extras);
    }

    protected PushMsg(Parcel in) {
        id = in.readInt();
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        extras = (HashMap<String, String>) in.readSerializable();
    }

    public Notification toNotification() {
        return new Notification(id, title, desc, content, extras);
    }

    /**
     * The content is the message, the description its extra text.
     */
    public CustomMessage toCustomMessage() {
        return new CustomMessage(content, desc, extras);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeSerializable(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };
}

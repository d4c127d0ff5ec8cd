/*
 * Carries the outcome of one push-platform command, with the platform's token and any extra or
 * error text. It is Parcelable so that it can travel in an Intent or Bundle. writeToParcel and the
 * Parcel constructor must write and read the same five fields in the same order, or every later
 * field is misread.
 */
package com.pelvora.push.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a command sent to a push platform. Commands: 1000 register, 1001 unregister,
 * 1002 subscribe topic, 1004 unsubscribe topic, 1006 set alias, 1008 unset alias. Result 0 means
 * success, 1 failure.
 */
public class PushCommand implements Parcelable {
    private final int type;
    private final int resultCode;
    private final String token;
    private final String extraMsg;
    private final String error;

    public PushCommand(int type, int resultCode, String token, String extraMsg, String error) {
        this.type = type;
        this.resultCode = resultCode;
        this.token = token;
        this.extraMsg = extraMsg;
        this.error = error;
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, resultCode, then token, extraMsg and
     * error. A change to one side must be mirrored in the other.
     */
    protected PushCommand(Parcel in) {
        type = in.readInt();
        resultCode = in.readInt();
        token = in.readString();
        extraMsg = in.readString();
        error = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(resultCode);
        dest.writeString(token);
        dest.writeString(extraMsg);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds CREATOR by name to rebuild instances from a Parcel, so it must stay public
     * static final.
     */
    public static final Creator<PushCommand> CREATOR = new Creator<PushCommand>() {
        @Override
        public PushCommand createFromParcel(Parcel in) {
            return new PushCommand(in);
        }

        @Override
        public PushCommand[] newArray(int size) {
            return new PushCommand[size];
        }
    };

    @Override
    public String toString() {
        return "PushCommand{type=" + type + ", resultCode=" + resultCode + ", token='" + token
                + "', extraMsg='" + extraMsg + "', error='" + error + "'}";
    }
}

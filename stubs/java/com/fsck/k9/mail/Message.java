// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import com.fsck.k9.mail.internet.MimeEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import jakarta.mail.internet.MailDateFormat;

/** A mail: header fields and body, plus its server UID, flags and internal date. */
public abstract class Message extends MimeEntity {
    public enum RecipientType {
        TO("To"),
        CC("Cc"),
        BCC("Bcc");

        final String mHeader;

        RecipientType(String header) {
            mHeader = header;
        }
    }

    private String mUid;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);
    private Date mInternalDate;
    private long mSize;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public Set<Flag> getFlags() {
        return mFlags;
    }

    /** When the server received the message; null until an ENVELOPE fetch. */
    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    /** Size in bytes when the sender knows it (e.g. of an encrypted file), else 0. */
    public long getSize() {
        return mSize;
    }

    protected void setSize(long size) {
        mSize = size;
    }

    public Date getSentDate() {
        String date = getFirstHeader("Date");
        try {
            return date == null ? null : new MailDateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getSubject() {
        String subject = getFirstHeader("Subject");
        return subject == null ? null : com.fsck.k9.mail.internet.MimeUtility.decodeText(subject);
    }

    public Address[] getRecipients(RecipientType type) {
        return Address.parse(getFirstHeader(type.mHeader));
    }

    public Address[] getFrom() {
        return Address.parse(getFirstHeader("From"));
    }

    public Address[] getReplyTo() {
        return Address.parse(getFirstHeader("Reply-To"));
    }

    /** The header fields as one JSON object {name: value}; the first value of a repeated field wins. */
    public String getJsonStringHeader() {
        JSONObject json = new JSONObject();
        try {
            for (String[] field : getHeaders()) {
                if (!json.has(field[0])) {
                    json.put(field[0], field[1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

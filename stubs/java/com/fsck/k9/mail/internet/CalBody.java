// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

/** An iCalendar text; its mail type picks the iTIP method of the part. */
public class CalBody extends TextBody {
    private int mCalendarMailType;

    public CalBody(String text) {
        super(text);
    }

    public int getCalendarMailType() {
        return mCalendarMailType;
    }

    /** 1 invitation, 2..5 answers to the organizer, 6 cancellation. */
    public void setCalendarMailType(int calendarMailType) {
        mCalendarMailType = calendarMailType;
    }

    String getMethod() {
        switch (mCalendarMailType) {
            case 1:
                return "REQUEST";
            case 2:
            case 3:
            case 4:
            case 5:
                return "REPLY";
            case 6:
                return "CANCEL";
            default:
                return null;
        }
    }
}

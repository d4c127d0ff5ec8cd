/*
 * Shows the first event of an iCalendar file passed by path: its summary, location, start and end
 * times, organizer, attendees and description. actionStart puts the path in the intent, and
 * initData reads it back, parses the file with ical4j and fills the text views that initView must
 * already have looked up. Dates go through parseDate, which tries three formats in turn, and
 * organizer and attendee values go through parseEmail. Both fall back to an unknown-value string.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.mail.R;
import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;

public class CalendarActivity extends BaseActivity {
    private static final String TAG = CalendarActivity.class.getSimpleName();
    private static final String EXTRA_FILE = "file";

    private TextView mSummaryTextView;
    private TextView mLocationTextView;
    private TextView mStartTextView;
    private TextView mEndTextView;
    private TextView mOrganizerTextView;
    private TextView mAttendeeTextView;
    private TextView mDescriptionTextView;

    private File mFile;
    private AccountManager mAccountManager;
    private BaseContactManager mContactManager;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_calendar;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. Only the path travels in
     * the intent, and initData reopens the file from it.
     */
    public static void actionStart(Context context, File file){
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FILE, file.getPath());
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        mSummaryTextView = findViewById(R.id.textview_summary);
        mLocationTextView = findViewById(R.id.textview_location);
        mStartTextView = findViewById(R.id.textview_start);
        mEndTextView = findViewById(R.id.textview_end);
        mOrganizerTextView = findViewById(R.id.textview_organizer);
        mAttendeeTextView = findViewById(R.id.textview_attendee);
        mDescriptionTextView = findViewById(R.id.textview_description);
    }

    @Override
    public void initData() {
        // A missing extra gives a null path, and new File then throws NullPointerException before
        // the try block is reached.
        String path = getIntent().getStringExtra(EXTRA_FILE);
        mFile = new File(path);
        setToolBarTitle(mFile.getName());
        mAccountManager = AccountManager.getInstance(this);
        mContactManager = BaseContactManager.getInstance();
        FileInputStream inputStream = null;
        // Any exception here, such as get(0) on an empty component list, is logged and not
        // rethrown. Views set before the failure keep their new text, and the rest keep what the
        // layout gave them.
        try {
            inputStream = new FileInputStream(mFile);
            CalendarBuilder calendarBuilder = new CalendarBuilder();
            Calendar calendar = calendarBuilder.build(inputStream);
            // Only the first component is read; any further events in the file are ignored.
            Component component = (Component) calendar.getComponents().get(0);

            Property summary = component.getProperty("SUMMARY");
            mSummaryTextView.setText(summary.getValue());
            Property location = component.getProperty("LOCATION");
            mLocationTextView.setText(getString(R.string.mc_calendar_location, location.getValue()));

            Property start = component.getProperty("DTSTART");
            mStartTextView.setText(getString(R.string.mc_calendar_start_time, parseDate(start.getValue())));

            Property end = component.getProperty("DTEND");
            mEndTextView.setText(getString(R.string.mc_calendar_end_time, parseDate(end.getValue())));

            Property organizer = component.getProperty("ORGANIZER");
            mOrganizerTextView.setText(getString(R.string.mc_calendar_organizer, parseEmail(organizer.getValue())));

            PropertyList attendees = component.getProperties("ATTENDEE");
            StringBuilder builder = new StringBuilder();
            // Each attendee becomes one formatted line ending in a line break, so two attendees
            // give two such lines.
            for (int i = 0; i < attendees.size(); ++i) {
                Property attendee = (Property) attendees.get(i);
                builder.append(getString(R.string.mc_calendar_attendee, parseEmail(attendee.getValue())));
                builder.append("\n");
            }
            // drop the trailing line break, if any
            mAttendeeTextView.setText(builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");

            Property description = component.getProperty("DESCRIPTION");
            mDescriptionTextView.setText(getString(R.string.mc_calendar_description, description.getValue()));
        } catch (Exception e) {
            Log.e(TAG, "Parse calendar failed", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Shared formats for iCalendar date values: UTC time with a trailing Z, time without a zone
     * suffix, and date only.
     */
    private static DateFormat sDateFormat1 = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    private static DateFormat sDateFormat2 = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
    private static DateFormat sDateFormat3 = new SimpleDateFormat("yyyyMMdd");

    static {
        // Only the Z form is read as GMT; the other two use the device's default time zone.
        sDateFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Order matters because DateFormat.parse need not consume the whole string. The second format
     * would accept a Z-suffixed value as local time, and the date-only format accepts the date
     * part of any time value, so the stricter forms go first. A value that none of them reads
     * yields the unknown string; otherwise the result is an abbreviated date, year and time
     * formatted for the device.
     */
    private String parseDate(String dateString) {
        Date date = null;
        try {
            date = sDateFormat1.parse(dateString);
        } catch (ParseException e) {
            // Ignore
        }
        if (date == null) {
            try {
                date = sDateFormat2.parse(dateString);
            } catch (ParseException e) {
                // Ignore
            }
        }
        if (date == null) {
            try {
                date = sDateFormat3.parse(dateString);
            } catch (ParseException e) {
                // Ignore
            }
        }
        if (date == null) {
            return getString(R.string.mc_calendar_unknown);
        }
        // A value read by the date-only format shows as midnight in local time.
        return DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    // strips the "mailto:" prefix and returns the address if it is valid
    private String parseEmail(String mailto) {
        // Null, or a value of seven characters or fewer, gives the unknown string. Otherwise the
        // first seven characters are dropped without being checked, so "mailto:" followed by an
        // address leaves the address, which is returned only if StringUtils.isEmail accepts it.
        if (mailto != null && mailto.length() > 7) {
            String email = mailto.substring(7);
            if (StringUtils.isEmail(email)) {
                return email;
            }
        }
        return getString(R.string.mc_calendar_unknown);
    }

    /**
     * No listeners are set, since the screen only displays text.
     */
    @Override
    public void setListener() {
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}

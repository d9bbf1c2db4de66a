/*
 * Shows a single push notification received as a parcelable and marks it read in the database as
 * soon as the screen opens. onCreate takes the notification from saved state or from the launching
 * intent and finishes at once if there is none; otherwise it sets read, writes through the DAO and
 * fills in the date, title and description. A back press reports RESULT_OK to the caller.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.pushnotifications;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ar.gob.telvizo.mobile.android.contribuyentes.database.MonotributoDB;
import ar.gob.telvizo.mobile.android.contribuyentes.database.dao.PushNotificationsDAO;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.PushNotification;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ViewPushNotificationActivity extends SessionAwareActivity {

    /**
     * Used as both the intent extra key and the saved-state key; the list screen uses this same
     * constant when it launches this screen.
     */
    public final static String PUSH_NOTIFICATION = "push_notification";
    /**
     * The request code the list screen passes to startActivityForResult.
     */
    public final static int STATUS_CHANGED = 20;

    private PushNotification mPushNotification;
    private Date mToday = new Date();
    private PushNotificationsDAO pushNotificationsDAO;
    private MonotributoDB database;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PUSH_NOTIFICATION, mPushNotification);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_push_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        if (savedInstanceState != null)
            mPushNotification = savedInstanceState.getParcelable(PUSH_NOTIFICATION);
        else if (getIntent() != null)
            mPushNotification = getIntent().getParcelableExtra(PUSH_NOTIFICATION);

        // Returns before the DAO is set up and before updateUi, both of which need a notification.
        if (mPushNotification == null){
            finish();
            return;
        }

        database = MonotributoDB.getInstance(this);
        pushNotificationsDAO = database.pushNotificationsDAO();
        // Runs on every onCreate, including recreation, so an already-read notification is written
        // again with the same state.
        mPushNotification.setRead(true);
        pushNotificationsDAO.update(mPushNotification);
        updateUi();

    }

    @Override
    public void onBackPressed() {
        // The result is set before super so that it is in place when the activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void updateUi() {
        final String dateText = stringForDate(mPushNotification.getSentTime());
        final TextView dateTextView = findViewById(R.id.date);
        final TextView titleTextView = findViewById(R.id.title_textview);
        final TextView descTextview = findViewById(R.id.desc_textview);
        dateTextView.setText(dateText);
        titleTextView.setText(mPushNotification.getTitle());
        // The title fills both the text view and the action bar.
        setTitle(mPushNotification.getTitle());
        descTextview.setText(mPushNotification.getDescription());
    }

    /**
     * Uses the same today-time, other-day-date rule as the list rows, with mToday fixed when the
     * activity is created.
     */
    private String stringForDate(long fechaVencimiento) {
        if (isSameDay(new Date(fechaVencimiento), mToday)) {
            return new SimpleDateFormat("HH:mm", new Locale("es")).format(fechaVencimiento);
        } else {
            return new SimpleDateFormat("dd MMM", new Locale("es")).format(fechaVencimiento);
        }
    }

    /**
     * A null date yields true; here both dates are always non-null.
     */
    private boolean isSameDay(Date date1, Date date2) {
        boolean sameDay = true;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            sameDay = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }
        return sameDay;
    }


    @Override
    public boolean exitOnExpiredSession() {
        return false;
    }

    @Override
    public void onConnectionStatusChanged(boolean online) {

    }

    @Override
    public String screenName() {
        return "view_push_notification_detail";
    }
}

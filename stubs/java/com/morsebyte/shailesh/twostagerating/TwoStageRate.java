// Stand-in for the unserved two-stage-rating library: only the members this app calls.
package com.morsebyte.shailesh.twostagerating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Two-stage rating prompt. Each {@link #with(Context)} counts one app launch; the prompt is due
 * once any configured condition is met: days since the first launch, launches or events (a
 * condition set to 0 or less is not used). The first dialog asks for stars; a rating above the
 * threshold leads to a dialog that opens the store page, a lower one to a feedback dialog whose
 * text goes to the feedback listeners. Counters live in SharedPreferences.
 */
public class TwoStageRate {

    private static final String PREFS_NAME = "two_stage_rate";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_LAUNCHES = "launch_count";
    /** Nothing in this app reports events, so this count stays at 0 unless set elsewhere. */
    private static final String KEY_EVENTS = "event_count";
    /** Set once the user rated on the store, sent feedback or asked never to be asked again. */
    private static final String KEY_STOPPED = "stopped";
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private int mInstallDays;
    private int mLaunchTimes;
    private int mEventsTimes;
    private float mThresholdRating = 3;
    private boolean mResetOnDismiss;
    private boolean mResetOnFeedbackDeclined;
    private boolean mResetOnRatingDeclined;
    private boolean mShowAppIcon;
    private Settings.StoreType mStoreType = Settings.StoreType.GOOGLEPLAY;

    private String mRatePromptTitle = "¿Cómo calificarías esta app?";
    private String mRatePromptLaterText = "Más tarde";
    private String mRatePromptNeverText = "No volver a preguntar";
    private boolean mRatePromptDismissible = true;

    private String mConfirmRateTitle = "¡Gracias!";
    private String mConfirmRateDescription = "¿Querés calificarnos en la tienda?";
    private String mConfirmRatePositiveText = "Sí";
    private String mConfirmRateNegativeText = "No, gracias";
    private boolean mConfirmRateDismissible = true;

    private String mFeedbackTitle = "Contanos qué podemos mejorar";
    private String mFeedbackDescription = "";
    private String mFeedbackPositiveText = "Enviar";
    private String mFeedbackNegativeText = "No, gracias";
    private boolean mFeedbackDismissible = true;

    private FeedbackReceivedListener mFeedbackListener;
    private FeedbackWithRatingReceivedListener mFeedbackWithRatingListener;

    private TwoStageRate(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Creates the prompt for the given context (an Activity, to show dialogs) and counts a launch. */
    public static TwoStageRate with(Context context) {
        final TwoStageRate rate = new TwoStageRate(context);
        final SharedPreferences.Editor editor = rate.mPrefs.edit();
        if (!rate.mPrefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, rate.mPrefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
        return rate;
    }

    public TwoStageRate setInstallDays(int installDays) {
        mInstallDays = installDays;
        return this;
    }

    public TwoStageRate setLaunchTimes(int launchTimes) {
        mLaunchTimes = launchTimes;
        return this;
    }

    public TwoStageRate setEventsTimes(int eventsTimes) {
        mEventsTimes = eventsTimes;
        return this;
    }

    /** Ratings up to this value lead to the feedback dialog; higher ones to the store dialog. */
    public TwoStageRate setThresholdRating(float thresholdRating) {
        mThresholdRating = thresholdRating;
        return this;
    }

    /** Whether cancelling a dialog (back key, outside tap) starts the counts over. */
    public TwoStageRate resetOnDismiss(boolean reset) {
        mResetOnDismiss = reset;
        return this;
    }

    /** Whether declining the feedback dialog starts the counts over (else it never asks again). */
    public TwoStageRate resetOnFeedBackDeclined(boolean reset) {
        mResetOnFeedbackDeclined = reset;
        return this;
    }

    /** Whether declining the store dialog starts the counts over (else it never asks again). */
    public TwoStageRate resetOnRatingDeclined(boolean reset) {
        mResetOnRatingDeclined = reset;
        return this;
    }

    public TwoStageRate setShowAppIcon(boolean showAppIcon) {
        mShowAppIcon = showAppIcon;
        return this;
    }

    public TwoStageRate setStoreType(Settings.StoreType storeType) {
        mStoreType = storeType;
        return this;
    }

    public TwoStageRate setRatePromptTitle(String title) {
        mRatePromptTitle = title;
        return this;
    }

    public TwoStageRate setRatePromptLaterText(String text) {
        mRatePromptLaterText = text;
        return this;
    }

    public TwoStageRate setRatePromptNeverText(String text) {
        mRatePromptNeverText = text;
        return this;
    }

    public TwoStageRate setRatePromptDismissible(boolean dismissible) {
        mRatePromptDismissible = dismissible;
        return this;
    }

    public TwoStageRate setConfirmRateDialogTitle(String title) {
        mConfirmRateTitle = title;
        return this;
    }

    public TwoStageRate setConfirmRateDialogDescription(String description) {
        mConfirmRateDescription = description;
        return this;
    }

    public TwoStageRate setConfirmRateDialogPositiveText(String text) {
        mConfirmRatePositiveText = text;
        return this;
    }

    public TwoStageRate setConfirmRateDialogNegativeText(String text) {
        mConfirmRateNegativeText = text;
        return this;
    }

    public TwoStageRate setConfirmRateDialogDismissible(boolean dismissible) {
        mConfirmRateDismissible = dismissible;
        return this;
    }

    public TwoStageRate setFeedbackDialogTitle(String title) {
        mFeedbackTitle = title;
        return this;
    }

    public TwoStageRate setFeedbackDialogDescription(String description) {
        mFeedbackDescription = description;
        return this;
    }

    public TwoStageRate setFeedbackDialogPositiveText(String text) {
        mFeedbackPositiveText = text;
        return this;
    }

    public TwoStageRate setFeedbackDialogNegativeText(String text) {
        mFeedbackNegativeText = text;
        return this;
    }

    public TwoStageRate setFeedbackDialogDismissible(boolean dismissible) {
        mFeedbackDismissible = dismissible;
        return this;
    }

    public TwoStageRate setFeedbackReceivedListener(FeedbackReceivedListener listener) {
        mFeedbackListener = listener;
        return this;
    }

    public TwoStageRate setFeedbackWithRatingReceivedListener(FeedbackWithRatingReceivedListener listener) {
        mFeedbackWithRatingListener = listener;
        return this;
    }

    /** Shows the star dialog if the user was not done with the prompt and a condition is met. */
    public void showIfMeetsConditions() {
        if (!mPrefs.getBoolean(KEY_STOPPED, false) && meetsConditions()) {
            showRatePromptDialog();
        }
    }

    /** Shows the first stage, the star dialog, now. */
    public void showRatePromptDialog() {
        if (!canShowDialog()) {
            return;
        }
        final LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = dp(16);
        content.setPadding(padding, padding, padding, 0);
        final RatingBar ratingBar = new RatingBar(mContext);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mRatePromptTitle)
                .setView(content)
                .setCancelable(mRatePromptDismissible)
                .setOnCancelListener(mOnCancel)
                .setNeutralButton(mRatePromptLaterText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetCounts();
                    }
                })
                .setNegativeButton(mRatePromptNeverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop();
                    }
                });
        if (mShowAppIcon) {
            builder.setIcon(mContext.getApplicationInfo().loadIcon(mContext.getPackageManager()));
        }
        final AlertDialog dialog = builder.create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (!fromUser || rating <= 0) {
                    return;
                }
                dialog.dismiss();
                if (rating > mThresholdRating) {
                    showConfirmRateDialog();
                } else {
                    showFeedbackDialog(rating);
                }
            }
        });
        dialog.show();
    }

    /** Second stage after a high rating: offers to open the app's store page. */
    private void showConfirmRateDialog() {
        if (!canShowDialog()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mConfirmRateTitle)
                .setMessage(mConfirmRateDescription)
                .setCancelable(mConfirmRateDismissible)
                .setOnCancelListener(mOnCancel)
                .setPositiveButton(mConfirmRatePositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop();
                        openStore();
                    }
                })
                .setNegativeButton(mConfirmRateNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mResetOnRatingDeclined) {
                            resetCounts();
                        } else {
                            stop();
                        }
                    }
                })
                .show();
    }

    /** Second stage after a low rating: asks what to improve and hands the text to the listeners. */
    private void showFeedbackDialog(final float rating) {
        if (!canShowDialog()) {
            return;
        }
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setMinLines(3);
        input.setGravity(Gravity.TOP | Gravity.START);
        final LinearLayout content = new LinearLayout(mContext);
        final int padding = dp(20);
        content.setPadding(padding, dp(8), padding, 0);
        content.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mFeedbackTitle)
                .setView(content)
                .setCancelable(mFeedbackDismissible)
                .setOnCancelListener(mOnCancel)
                .setPositiveButton(mFeedbackPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop();
                        final String feedback = input.getText().toString().trim();
                        if (mFeedbackListener != null) {
                            mFeedbackListener.onFeedbackReceived(feedback);
                        }
                        if (mFeedbackWithRatingListener != null) {
                            mFeedbackWithRatingListener.onFeedbackReceived(rating, feedback);
                        }
                    }
                })
                .setNegativeButton(mFeedbackNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mResetOnFeedbackDeclined) {
                            resetCounts();
                        } else {
                            stop();
                        }
                    }
                });
        if (mFeedbackDescription != null && mFeedbackDescription.length() > 0) {
            builder.setMessage(mFeedbackDescription);
        }
        builder.show();
    }

    private final DialogInterface.OnCancelListener mOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mResetOnDismiss) {
                resetCounts();
            }
        }
    };

    private boolean meetsConditions() {
        final long firstLaunch = mPrefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        final long days = (System.currentTimeMillis() - firstLaunch) / DAY_MILLIS;
        return (mInstallDays > 0 && days >= mInstallDays)
                || (mLaunchTimes > 0 && mPrefs.getInt(KEY_LAUNCHES, 0) >= mLaunchTimes)
                || (mEventsTimes > 0 && mPrefs.getInt(KEY_EVENTS, 0) >= mEventsTimes);
    }

    /** Starts every count over, so the prompt is due again only after the conditions are met anew. */
    private void resetCounts() {
        mPrefs.edit()
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .putInt(KEY_LAUNCHES, 0)
                .putInt(KEY_EVENTS, 0)
                .apply();
    }

    /** The prompt is never shown again by showIfMeetsConditions. */
    private void stop() {
        mPrefs.edit().putBoolean(KEY_STOPPED, true).apply();
    }

    private void openStore() {
        // GOOGLEPLAY is the only store type; the market:// link opens the Play Store app, and the
        // web page is the fallback where no app handles it.
        final String packageName = mContext.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // Neither a store nor a browser is installed: nothing to open.
            }
        }
    }

    private void startActivity(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /** Dialogs need a running Activity; with any other context nothing is shown. */
    private boolean canShowDialog() {
        return mContext instanceof Activity && !((Activity) mContext).isFinishing();
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}

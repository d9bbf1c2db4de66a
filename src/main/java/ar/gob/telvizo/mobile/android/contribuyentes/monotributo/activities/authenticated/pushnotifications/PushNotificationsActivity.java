/*
 * Shows the push notifications stored in MonotributoDB as a swipeable list and keeps the unread
 * count up to date. onCreate restores the logged-in user and wires the mark-all button, the list
 * and pull-to-refresh. onResume and each refresh call updateUiImpl, which reloads every
 * notification from the DAO into the shared mNotifications list, swaps in a fresh adapter and
 * recomputes the unread header. The inner adapter draws each row by its read state and opens
 * ViewPushNotificationActivity on a tap. A full swipe to the right deletes the notification, and a
 * full swipe to the left toggles its read flag; both write through the DAO and refresh the count.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ar.gob.telvizo.mobile.android.contribuyentes.database.MonotributoDB;
import ar.gob.telvizo.mobile.android.contribuyentes.database.dao.PushNotificationsDAO;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.PushNotification;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class PushNotificationsActivity extends SessionAwareActivity {
    /**
     * Key used to read the user parcel from the launching intent and to write it to and read it
     * back from saved state.
     */
    public static final String ACTIVE_USER = "ACTIVE_USER";
    /**
     * One list instance is handed to every adapter this activity creates, so clearing it here and
     * removing rows inside the adapter change the same data.
     */
    private ArrayList<PushNotification> mNotifications;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContribuyenteMonotributista mLoggedInUser;
    private PushNotificationsDAO pushNotificationsDAO;
    private MonotributoDB database;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLoggedInUser != null)
            outState.putParcelable(ACTIVE_USER, mLoggedInUser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications);

        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);


        // Saved state wins over the intent, so a recreated activity keeps the user it already had;
        // the intent is read only on a fresh launch.
        if (savedInstanceState != null)
            mLoggedInUser = savedInstanceState.getParcelable(ACTIVE_USER);
        else if (getIntent()!= null) {
                mLoggedInUser = getIntent().getParcelableExtra(ACTIVE_USER);
        }

        // Starts empty; it is first filled when onResume runs updateUiImpl after onCreate.
        mNotifications = new ArrayList<>();
        database = MonotributoDB.getInstance(this);
        pushNotificationsDAO = database.pushNotificationsDAO();

        // The DAO must be assigned before this call, because updateUnreadCount queries it.
        updateUnreadCount();

        findViewById(R.id.mark_all_as_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner while writing; updateUiImpl turns it off at the end.
                // mSwipeRefreshLayout is assigned later in onCreate, but it is set before any
                // click can arrive.
                mSwipeRefreshLayout.setRefreshing(true);
                // Walks the in-memory list and writes only the unread rows, so rows that are
                // already read cost no DAO update.
                for (PushNotification notification : mNotifications) {
                    if (!notification.getRead()) {
                        notification.setRead(true);
                        pushNotificationsDAO.update(notification);
                    }
                }
                // Reloads from the DAO so the rows and the header reflect the writes just made.
                updateUiImpl();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(PushNotificationsActivity.this);
        final RecyclerView recyclerView = findViewById(R.id.notifications_listview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Built over the still-empty list, so its swipe-offset array has length 0; updateUiImpl
        // replaces it on every reload.
        RecyclerView.Adapter adapter = new NotificationsListAdapter(getApplicationContext(),mNotifications);
        recyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUiImpl();
            }
        });
    }

    /**
     * Refills the shared list in place and then installs a new adapter rather than notifying the
     * old one. The adapter sizes its per-row offset array when it is built, so a new adapter gets
     * an array that matches the new row count, with every offset at 0.
     */
    private void updateUiImpl() {
        mNotifications.clear();
        mNotifications.addAll(pushNotificationsDAO.get_all_notifications());
        final RecyclerView recyclerView = findViewById(R.id.notifications_listview);
        recyclerView.swapAdapter(new NotificationsListAdapter(getApplicationContext(), mNotifications),false);
        updateUnreadCount();
        // Ends the spinner started by pull-to-refresh or by the mark-all button.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs on first display and again on return from the detail screen, which marks its
     * notification read, so both the row colours and the count pick up that change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUiImpl();
    }

    /**
     * Counts unread rows with its own DAO query instead of using the in-memory list, so the header
     * follows stored state. With none unread it shows the empty text and hides mark-all. Otherwise
     * the size is passed as both the plural quantity and the format argument, so 3 unread selects
     * the plural form and prints 3.
     */
    private void updateUnreadCount() {
        TextView statusTextview  = findViewById(R.id.new_push_notifications_count);
        final Collection<PushNotification> unreadNotifications = pushNotificationsDAO.get_unread_notifications();
        if (unreadNotifications.isEmpty()) {
            statusTextview.setText(getString(R.string.push_notifications_no_notifications));
            findViewById(R.id.mark_all_as_read).setVisibility(View.GONE);

        } else {
            statusTextview.setText(getResources().getQuantityString(R.plurals.push_notifications_has_notifications, unreadNotifications.size(), unreadNotifications.size()));
            findViewById(R.id.mark_all_as_read).setVisibility(View.VISIBLE);
        }
    }

    private void viewPushNotification(PushNotification pushNotification) {
        final Intent i = new Intent(PushNotificationsActivity.this, ViewPushNotificationActivity.class);

        i.putExtra(ViewPushNotificationActivity.PUSH_NOTIFICATION, pushNotification);

        // STATUS_CHANGED (20) is the request code; the list itself is reloaded by onResume once
        // the user comes back.
        startActivityForResult(i, ViewPushNotificationActivity.STATUS_CHANGED);
    }

    @Override
    public boolean exitOnExpiredSession() {
        return false;
    }

    @Override
    public void onConnectionStatusChanged(boolean connected) {

    }

    @Override
    public String screenName() {
        return "view_push_notifications";
    }

    /**
     * Binds the shared list to rows that are SwipeLayouts and remembers each row's horizontal
     * swipe offset by position.
     */
    private class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

        /**
         * Holds one saved swipe offset per position; its length is fixed at construction from the
         * list size.
         */
        private final int[] itemsOffset;
        /**
         * Set when a swipe begins and cleared at clamp, at a sticky edge or on a click, so the tap
         * that ends a drag does not open the detail screen.
         */
        private boolean mSwippingACell = false;
        private final ArrayList<PushNotification> notificationsList;
        private final Context mContext;
        /**
         * Taken once when the adapter is built; each reload creates a new adapter, which moves
         * this reference day forward.
         */
        private Date mToday = new Date();

        public NotificationsListAdapter(Context context, ArrayList<PushNotification> notificationsList) {
            this.notificationsList = notificationsList;
            mContext = context;
            this.itemsOffset = new int[notificationsList.size()];
        }

        @NonNull
        @Override
        public NotificationsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_view_pushnotification_listitem, parent, false);
            final ViewHolder viewHolder = new ViewHolder(v);
            // Tapping either side action view closes the row and clears the swipe flag.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSwippingACell = false;
                    viewHolder.swipeLayout.animateReset();
                }
            };

            // Guarded because findViewById returns null when the inflated layout has no view with
            // that id.
            if (viewHolder.leftView != null) {
                viewHolder.leftView.setClickable(true);
                viewHolder.leftView.setOnClickListener(onClickListener);
            }

            if (viewHolder.rightView != null) {
                viewHolder.rightView.setClickable(true);
                viewHolder.rightView.setOnClickListener(onClickListener);
            }
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            final PushNotification pushNotification = notificationsList.get(position);
            // Restores the offset saved when the row was detached; rows never detached start at 0.
            holder.swipeLayout.setOffset(itemsOffset[position]);

            final String dateText = stringForDate(pushNotification.getSentTime());
            holder.mDate.setText(dateText);
            holder.mTitleView.setText(pushNotification.getTitle());
            holder.mDescriptionView.setText(pushNotification.getDescription());

            final boolean isUnread = !pushNotification.getRead();

            // Unread rows get a white background and strong text colours; read rows get soft gray
            // with dark-gray text.
            holder.mView.setBackgroundColor(isUnread ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.soft_gray));

            if (isUnread) {
                holder.mDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
                holder.mTitleView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.mDescriptionView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                holder.mStatusImage.setImageResource(R.drawable.ic_mail_black_48dp);
                holder.mStatusImage.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
                holder.mActionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_done_black_48dp));
                holder.mActionImage.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.mDate.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                holder.mTitleView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                holder.mDescriptionView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                holder.mStatusImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mail_outline_black_48dp));
                holder.mStatusImage.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
                // Sets the same icon through one of two paths: a resource id when AppCompat
                // vector-from-resources support is on, and otherwise a drawable loaded through
                // ContextCompat.
                if (AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
                    holder.mActionImage.setImageResource(R.drawable.ic_mail_black_48dp);
                } else {
                    holder.mActionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mail_black_48dp));
                }
                // A recycled row may still carry the unread state's white tint.
                holder.mActionImage.clearColorFilter();
            }

            // position is captured at bind time. Every change below calls notifyDataSetChanged,
            // which rebinds all rows, so listeners never keep a stale index across a removal.
            holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen only when no swipe is in progress; the flag is
                    // cleared afterwards in either case.
                    if ((position >= 0) && !mSwippingACell) {
                        final PushNotification pushNotification = notificationsList.get(position);
                        if (pushNotification != null)
                            viewPushNotification(pushNotification);

                    }
                    mSwippingACell = false;
                }
            });

            holder.swipeLayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {

                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
                    mSwippingACell = true;
                }

                @Override
                public void onSwipeClampReached(final SwipeLayout swipeLayout, boolean moveToRight) {
                    mSwippingACell = false;

                    if (position >= 0) {
                        final PushNotification pushNotification = notificationsList.get(position);

                        if (pushNotification != null) {
                            if (moveToRight) {
                                //Marcar para borrar push notification, y lo borramos....
                                pushNotificationsDAO.delete(pushNotification);

                                // Removes the row from the shared list that the activity also
                                // holds, so the next reload starts from consistent data until the
                                // DAO is read again.
                                notificationsList.remove(position);
                                updateUnreadCount();
                                notifyDataSetChanged();

                            } else {
                                if (!pushNotification.getRead()) {
                                    pushNotification.setRead(true);
                                    pushNotificationsDAO.update(pushNotification);
                                    notificationsList.set(position, pushNotification);
                                    updateUnreadCount();
                                    notifyDataSetChanged();

                                } else {
                                    pushNotification.setRead(false);
                                    pushNotificationsDAO.update(pushNotification);
                                    notificationsList.set(position, pushNotification);
                                    updateUnreadCount();
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    // Animates the row back to its rest position 350 ms after the clamp, whatever
                    // action was taken.
                    swipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.animateReset();
                        }
                    }, 350);
                }

                @Override
                public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {
                    mSwippingACell = false;
                }

                @Override
                public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {
                    mSwippingACell = false;
                }
            });
        }

        /**
         * Formats a timestamp as "HH:mm" when it falls on the same calendar day as mToday, and
         * otherwise as day of month plus short month name in the Spanish locale. A notification
         * sent today at 14:05 shows "14:05"; one from another day shows its day and month.
         */
        private String stringForDate(long fechaVencimiento) {
            if (isSameDay(new Date(fechaVencimiento), mToday)) {
                return new SimpleDateFormat("HH:mm", new Locale("es")).format(fechaVencimiento);
            } else {
                return new SimpleDateFormat("dd MMM", new Locale("es")).format(fechaVencimiento);
            }
        }

        /**
         * Compares era, year and day of year in the default time zone. A null argument yields
         * true, although both callers here always pass non-null dates.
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
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            // Saves the offset only while the holder has a valid position; NO_POSITION means its
            // item was removed or the data changed before the next layout.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                this.itemsOffset[holder.getAdapterPosition()] = holder.swipeLayout.getOffset();
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return notificationsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mStatusImage;
            private final ImageView mActionImage;

            private final TextView mTitleView;
            private final TextView mDescriptionView;
            private final TextView mDate;

            private final SwipeLayout swipeLayout;
            private final View mView;
            private final View rightView;
            private final View leftView;


            /**
             * Looks up each row's views by id once per inflation, so binding does not search the
             * view tree again.
             */
            ViewHolder(View itemView) {
                super(itemView);
                mStatusImage = itemView.findViewById(R.id.read_status_imageview);
                mActionImage = itemView.findViewById(R.id.right_action_imageview);

                mTitleView = itemView.findViewById(R.id.title);
                mDescriptionView = itemView.findViewById(R.id.description);
                mDate = itemView.findViewById(R.id.date);

                swipeLayout = itemView.findViewById(R.id.swipe_layout);
                rightView = itemView.findViewById(R.id.right_view);
                leftView = itemView.findViewById(R.id.left_view);

                mView = itemView.findViewById(R.id.notification_base_view);
            }
        }
    }
}

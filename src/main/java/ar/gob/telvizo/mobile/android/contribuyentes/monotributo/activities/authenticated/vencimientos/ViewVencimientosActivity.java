/*
 * Shows a list of due dates sorted by getVencimiento, taken first from saved state or the
 * launching Intent and then reloaded from MonotributoWS on the first resume and on each
 * pull-to-refresh. A reload keeps only entries that are due now or later and already visible,
 * sorts them, toggles the empty label and swaps in a new adapter after a short delay. The inner
 * adapter binds each entry to a swipeable row with a day and month badge, title, one-line detail
 * and a background color that cycles through a resource array. On the entry that
 * getProximoFromList picks, when shouldBePaid holds for it, a tap opens the status screen; on
 * other rows a tap sends the entry to a calendar app, and so does swiping any row to its clamp. A
 * flag shared by all rows tells taps apart from swipes, and each row's swipe offset is kept while
 * it is off screen.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.vencimientos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.AuthenticatedMainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoWS;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * Muestra de manera agradable los vencimientos contenidos en este Intent.
 *
 * Intents: <code>VENCIMIENTOS = List[VencimientoMonotributo]</code>
 */
public class ViewVencimientosActivity extends SessionAwareActivity {

    /**
     * Each of these three keys names both an Intent extra and a saved-state entry, so onCreate
     * reads them the same way from either source.
     */
    public static final  String VENCIMIENTOS                     = "VENCIMIENTOS";
    public static final  String VENCIMIENTO                      = "VENCIMIENTO_MONOTRIBUTO";
    public static final  String ACTIVE_USER                      = "ACTIVE_USER";
    /**
     * Each successful fetch replaces this list with a new one; the adapter keeps its own reference
     * until a new adapter is swapped in.
     */
    private ArrayList<VencimientoMonotributo> mVencimientos;
    private VencimientoMonotributo            mCurrentVencimiento;
    /**
     * Passed to AuthenticatedMainActivity.viewStatus when the row to be paid is tapped.
     */
    private ContribuyenteMonotributista       mContribuyente;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Not saved in onSaveInstanceState, so a recreated Activity starts with false and fetches
     * again on its first resume.
     */
    private boolean            didLoad = false;

    @Override
    public void onConnectionStatusChanged(boolean online) {
        // Do nothing
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null fields are written; an absent key makes onCreate read null, which for the
        // list is then replaced by an empty one.
        super.onSaveInstanceState(outState);

        if (mVencimientos != null) {
            outState.putParcelableArrayList(VENCIMIENTOS, mVencimientos);
        }

        if (mCurrentVencimiento != null) {
            outState.putParcelable(VENCIMIENTO, mCurrentVencimiento);
        }

        if (mContribuyente != null) {
            outState.putParcelable(ACTIVE_USER, mContribuyente);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_vencimientos);

        // Saved state wins over the Intent, so after recreation the list is the one last shown,
        // including a filtered fetch result, not the original extras.
        if (savedInstanceState != null) {
            mVencimientos = savedInstanceState.getParcelableArrayList(VENCIMIENTOS);
            mCurrentVencimiento = savedInstanceState.getParcelable(VENCIMIENTO);
            mContribuyente = savedInstanceState.getParcelable(ACTIVE_USER);
        } else  if (getIntent() != null) {
            mVencimientos = getIntent().getParcelableArrayListExtra(VENCIMIENTOS);
            mCurrentVencimiento = getIntent().getParcelableExtra(VENCIMIENTO);
            mContribuyente = getIntent().getParcelableExtra(ACTIVE_USER);
        }

        ((TextView)findViewById(R.id.no_hay_vencimientos_label)).setText(getString(R.string.no_encontramos_proximos_vencimientos_para, "vos"));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        final RecyclerView recyclerView = findViewById(R.id.vencimientos_listview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Guarantees a non-null list so sorting, the adapter and the empty-label check below work
        // when neither source supplied entries.
        if (mVencimientos == null) {
            mVencimientos = new ArrayList<>();
        }
        sortVencimientos();
        recyclerView.setAdapter(new VencimientosMonotributoListAdapter(getApplicationContext(), mVencimientos));
        // The empty label is visible only while there are no entries; the fetch callback updates
        // it again.
        findViewById(R.id.no_hay_vencimientos_label).setVisibility(mVencimientos.isEmpty()? View.VISIBLE : View.GONE);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh runs the same fetch as the first resume; the spinner is cleared only in
        // refreshVencimientosListContent, that is, after a successful result.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh() {
                        fetchVencimientosList();
                    }
                }
        );
    }

    /**
     * Sorts in place, ascending by getVencimiento, which fetchVencimientosList compares with
     * System.currentTimeMillis. For example, values 300, 100, 200 end up as 100, 200, 300; equal
     * values compare as 0 and, since Collections.sort is stable, keep their incoming order.
     */
    private void sortVencimientos() {
        Collections.sort(mVencimientos, new Comparator<VencimientoMonotributo>() {
            @Override public int compare(final VencimientoMonotributo object1, final VencimientoMonotributo object2) {
                if (object1.getVencimiento() == object2.getVencimiento()) {
                    return 0;
                }
                return (object1.getVencimiento() > object2.getVencimiento()) ? 1 : -1;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The automatic load happens on the first resume only; later resumes rely on
        // pull-to-refresh.
        if (!didLoad) {
            didLoad = true;
            // Only call on resume one time
            mSwipeRefreshLayout.setRefreshing(true);
            fetchVencimientosList();
        }
    }

    private void fetchVencimientosList() {
        MonotributoWS.getInstance((MonotributoApplication) getApplication())
                .getInformacionDeMonostributista(
                        ViewVencimientosActivity.this,
                        new MonotributoWS.InformacionMonotributistaListener() {
                            @Override public void onResult(
                                    final ContribuyenteMonotributista contribuyente,
                                    final ArrayList<VencimientoMonotributo> vencimientos,
                                    final JSONObject responseAsJSON) {

                                // A fresh list instead of clearing the old one, so the adapter on
                                // screen keeps a consistent list until the delayed swap.
                                mVencimientos = new ArrayList<>();
                                long now = System.currentTimeMillis();

                                // Both bounds are inclusive. With now = 1000, an entry due at 1500
                                // and visible from 900 is kept, one due at 800 is dropped as past,
                                // and one visible from 1200 is dropped as not yet shown.
                                for (VencimientoMonotributo vencimiento : vencimientos) {
                                    if (
                                            vencimiento.getVencimiento() >= now &&
                                            vencimiento.getVisibleDesde() <= now) {
                                        mVencimientos.add(vencimiento);
                                    }
                                }

                                sortVencimientos();
                                // The empty label changes at once, while the list itself changes
                                // only after the delay in refreshVencimientosListContent.
                                findViewById(R.id.no_hay_vencimientos_label).setVisibility(mVencimientos.isEmpty()? View.VISIBLE : View.GONE);
                                refreshVencimientosListContent();
                            }

                            @Override public void onRequestFailed(
                                    final Exception exception,
                                    final boolean mostrarDialogoCerrarSesion) {

                                // When the service asks for the session to be closed,
                                // closeExpiredSession handles it; otherwise a general error is
                                // shown and the screen closes.
                                if (mostrarDialogoCerrarSesion) {
                                    closeExpiredSession();
                                } else {
                                    Toast.makeText(
                                            ViewVencimientosActivity.this,
                                            getString(R.string.error_general),
                                            Toast.LENGTH_LONG
                                    ).show();
                                    finish();
                                }
                            }

                            @Override public void onError(
                                    String errorCode,
                                    String errorMensage,
                                    boolean redirectToAdhesionAlImpuesto) {

                                // The server's message is preferred; the generic error text is
                                // used only when it is null.
                                Toast.makeText(
                                        ViewVencimientosActivity.this,
                                        errorMensage != null
                                      ? errorMensage
                                      : getString(R.string.error_general),
                                        Toast.LENGTH_LONG
                                ).show();
                                finish();
                            }
                        });
    }

    private void refreshVencimientosListContent() {
        // Waits 100 ms on this thread's Handler, then installs a new adapter built from the
        // current list, so itemsOffset is sized to the new entries, and stops the spinner.
        new Handler().postDelayed(
                new Runnable() {
                    @Override public void run() {
                        ((RecyclerView) findViewById(R.id.vencimientos_listview)).swapAdapter(
                                new VencimientosMonotributoListAdapter(getApplicationContext(), mVencimientos), false);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
    }

    @Override
    public String screenName() {
        // Name reported for this screen by the SessionAwareActivity contract.
        return "vencimientos";
    }

    /**
     * Binds entries to swipeable rows; position indexes both mVencimientos and itemsOffset, so the
     * two must stay the same length.
     */
    private class VencimientosMonotributoListAdapter extends RecyclerView.Adapter<VencimientosMonotributoListAdapter.ViewHolder> {

        private final ArrayList<VencimientoMonotributo> mVencimientos;
        /**
         * Row colors are picked by position modulo this array's length.
         */
        private final int[] BLUE_BACKGROUND_COLORS;
        /**
         * One saved swipe offset per entry, filled when a row detaches and applied again when it
         * is bound.
         */
        private final int[] itemsOffset;
        /**
         * Shared by every row: set when a swipe begins and cleared at the clamp, at either sticky
         * edge and after any tap, so a click that arrives at the end of a swipe does not trigger
         * the row's action.
         */
        private boolean mSwippingACell = false;

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTitleView;
            private final TextView mSubTitleView;
            private final TextView mDayView;
            private final TextView mMonthView;
            private final SwipeLayout swipeLayout;
            private final View mLineView;
            private final View rightView;
            private final View leftView;
            private final View mView;
            private final View mAddtoCalendar;
            private final AppCompatImageView mActionImage;

            ViewHolder(View view) {
                super(view);
                mTitleView = view.findViewById(R.id.vencimiento_title);
                mSubTitleView = view.findViewById(R.id.vencimiento_subtitle);
                mDayView = view.findViewById(R.id.vencimiento_day);
                mMonthView = view.findViewById(R.id.vencimiento_month);
                swipeLayout = view.findViewById(R.id.swipe_layout);
                mLineView = view.findViewById(R.id.due_date_line);
                rightView =  view.findViewById(R.id.right_view);
                leftView =  view.findViewById(R.id.left_view);
                mView = view.findViewById(R.id.vencimiento_base_view);
                mAddtoCalendar = view.findViewById(R.id.action_on_due_date);
                mActionImage = view.findViewById(R.id.action_image_view);
            }
        }

        /**
         * The list reference is kept as given, and itemsOffset is sized to its current length.
         */
        public VencimientosMonotributoListAdapter(final Context context, final ArrayList<VencimientoMonotributo> vencimientos) {
            mVencimientos = vencimientos;
            itemsOffset = new int[vencimientos.size()];
            BLUE_BACKGROUND_COLORS = context.getResources().getIntArray(R.array.blue_colors);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_view_vencimientos_listitem, parent, false);


            final ViewHolder viewHolder = new ViewHolder(view);
            // Tapping either side view ends any swipe state and animates the row back to rest.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSwippingACell = false;
                    viewHolder.swipeLayout.animateReset();
                }
            };

            // Each side view is optional; a layout without it simply gets no listener.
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
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final VencimientoMonotributo vencimiento = mVencimientos.get(position);
            // Restores the offset the row had when it last detached, so a half-swiped row keeps
            // its position while scrolling.
            holder.swipeLayout.setOffset(itemsOffset[position]);

            final String dateDay = dayForDate(vencimiento.getVencimiento());
            final String dateMonth = monthForDate(vencimiento.getVencimiento());

            holder.mDayView.setText(dateDay);
            // Month abbreviations from the Spanish locale are shown uppercase without dots, e.g. a
            // formatted "ene." becomes "ENE".
            holder.mMonthView.setText(dateMonth.toUpperCase().replace(".", ""));
            holder.mTitleView.setText(getTitle(vencimiento));
            holder.mSubTitleView.setText(getDetalle(vencimiento));

            // With three colors, position 4 uses index 4 % 3 = 1.
            int color = BLUE_BACKGROUND_COLORS[position % BLUE_BACKGROUND_COLORS.length];
            holder.mView.setBackgroundColor(color);
            holder.swipeLayout.setBackgroundColor(color);

            boolean hasActionOnDueDate = false;
            // Only payable entries get the status action on the row itself, and of those only the
            // one returned by getProximoFromList also gets the money icon and status action on its
            // action button.
            if (VencimientoMonotributo.shouldBePaid(vencimiento)) {
                // Computed on the whole list for every bound row, and compared with equals, so
                // exactly the matching entry gets the status action.
                VencimientoMonotributo proximoVencimiento = VencimientoMonotributo.getProximoFromList(mVencimientos);
                if (vencimiento.equals(proximoVencimiento)) {
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_attach_money_green_24dp, getTheme());
                    holder.mActionImage.setImageDrawable(vectorDrawable);
                    holder.mAddtoCalendar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AuthenticatedMainActivity.viewStatus(ViewVencimientosActivity.this, mContribuyente);
                        }
                    });

                    hasActionOnDueDate = true;
                }

                // A tap during or at the end of a swipe is ignored once; the flag is cleared
                // either way. For a payable row that is not the next one, this listener is
                // replaced by the calendar listener below.
                holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position >= 0 && !mSwippingACell) {
                            AuthenticatedMainActivity.viewStatus(ViewVencimientosActivity.this, mContribuyente);
                        }
                        mSwippingACell = false;
                    }
                });
            }

            // Covers every row without the status action: calendar icon, and both the button and
            // the row tap send the entry to the calendar app.
            if (!hasActionOnDueDate) {
                VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_event_green_24dp, getTheme());
                holder.mActionImage.setImageDrawable(vectorDrawable);
                holder.mAddtoCalendar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses the position captured when the row was bound to look up the entry.
                        final VencimientoMonotributo currentVencimiento = mVencimientos.get(position);
                        if (currentVencimiento != null) {
                            final Intent intentSendToCalendar =
                                    IntentHelper.sendVencimientoMonotributoToCalendarAppIntent(ViewVencimientosActivity.this, currentVencimiento);
                            startActivity(intentSendToCalendar);
                        }
                    }
                });

                holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (position >= 0) {
                            if (!mSwippingACell) {
                                final VencimientoMonotributo currentVencimiento = mVencimientos.get(position);
                                if (currentVencimiento != null) {
                                    final Intent intentSendToCalendar =
                                            IntentHelper.sendVencimientoMonotributoToCalendarAppIntent(ViewVencimientosActivity.this, currentVencimiento);
                                    startActivity(intentSendToCalendar);
                                }
                            }
                        }
                        mSwippingACell = false;
                    }
                });
            }

            // Swiping to the clamp is treated as a completed action, while the other callbacks
            // only keep the tap-versus-swipe flag current.
            holder.swipeLayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
                    mSwippingACell = true;
                }

                @Override
                public void onSwipeClampReached(final SwipeLayout swipeLayout, boolean moveToRight) {
                    // The flag is cleared before starting the calendar Intent, and the row slides
                    // back 350 ms later so it does not stay open.
                    mSwippingACell = false;

                    final VencimientoMonotributo currentVencimiento = mVencimientos.get(position);
                    if (currentVencimiento != null) {
                        final Intent intentSendToCalendar =
                                IntentHelper.sendVencimientoMonotributoToCalendarAppIntent(ViewVencimientosActivity.this, currentVencimiento);
                        startActivity(intentSendToCalendar);
                    }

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
         * A null entry yields an empty title instead of failing; the same holds for the detail
         * below.
         */
        private String getTitle(VencimientoMonotributo vencimientoMonotributo) {
            if (vencimientoMonotributo == null) {
                return "";
            }

            return vencimientoMonotributo.getTituloVencimiento();
        }

        private String getDetalle(VencimientoMonotributo vencimientoMonotributo) {
            if (vencimientoMonotributo == null) {
                return "";
            }

            return vencimientoMonotributo.getDetalleDelVencimientoUnaLinea();
        }

        /**
         * The long is formatted as epoch milliseconds in the device's default time zone, giving
         * the abbreviated Spanish month name.
         */
        private String monthForDate(long fechaVencimiento) {
            return new SimpleDateFormat("MMM", new Locale("es")).format(fechaVencimiento);
        }

        /**
         * Two-digit day of month, e.g. "05".
         */
        private String dayForDate(long fechaVencimiento) {
            return new SimpleDateFormat("dd", new Locale("es")).format(fechaVencimiento);
        }

        private String dayOfWeekForDate(long fechaVencimiento) {
            return new SimpleDateFormat("EEE", new Locale("es")).format(fechaVencimiento);
        }

        @Override
        public void onViewDetachedFromWindow(final ViewHolder holder) {
            // Saves the offset only while the row still maps to an adapter position; NO_POSITION
            // means it no longer does, and indexing with it would fail.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemsOffset[holder.getAdapterPosition()] = holder.swipeLayout.getOffset();
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use the same layout, so one view type is enough.
            return 0;
        }

        @Override
        public int getItemCount() {
            return mVencimientos.size();
        }
    }
}

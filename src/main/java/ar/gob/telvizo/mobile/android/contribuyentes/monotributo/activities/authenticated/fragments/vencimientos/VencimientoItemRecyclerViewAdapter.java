/*
 * Binds due-date entries to list rows, showing each entry's day and month in Spanish, its title
 * and a one-line detail. The row for the category entry is highlighted: it gets white text and a
 * background that is red when the session user has blocking deviations and blue otherwise. The
 * constructor and setVencimientosListItems both rebuild mAllVencimientos, a list of each row's
 * VencimientoMonotributo in row order. A tap on any row sends that whole list, with the tapped
 * item, to the listener. onBindViewHolder sets text colors, icon, visibility and background on
 * every bind, so a recycled row never keeps a previous row's look.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.vencimientos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.VencimientoItemFragment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link VencimientoMonotributoListItem}
 * and makes a call to the
 * specified {@link ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.VencimientoItemFragment.OnVencimientosListFragmentInteractionListener}.
 */
public class VencimientoItemRecyclerViewAdapter extends RecyclerView.Adapter<VencimientoItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows currently shown; getItemCount and onBindViewHolder index it directly by adapter
     * position.
     */
    private List<VencimientoMonotributoListItem> mVencimientosListItems;
    /**
     * Kept in step with mVencimientosListItems by clearing and refilling the same instance, so a
     * list handed to the listener earlier also changes when the rows are replaced.
     */
    private ArrayList<VencimientoMonotributo> mAllVencimientos;
    /**
     * May be null, in which case row taps do nothing.
     */
    private final VencimientoItemFragment.OnVencimientosListFragmentInteractionListener mListener;

    /**
     * Resolves colors and vector drawables during binding.
     */
    private final Context mContext;

    public VencimientoItemRecyclerViewAdapter(List<VencimientoMonotributoListItem> items,
                                              VencimientoItemFragment.OnVencimientosListFragmentInteractionListener listener, Context context) {
        // A null list becomes empty, so getItemCount returns 0 and the loop below has nothing to
        // copy.
        mVencimientosListItems = items == null ? new ArrayList<VencimientoMonotributoListItem>() : items;
        mAllVencimientos = new ArrayList<>();
        for (VencimientoMonotributoListItem vencimientoMonotributoListItem : mVencimientosListItems) {
            mAllVencimientos.add(vencimientoMonotributoListItem.getVencimientoMonotributo());
        }

        mListener = listener;
        mContext = context;
    }

    /**
     * Returns an empty string for a null entry, otherwise the entry's own title.
     */
    public static String getTitle(VencimientoMonotributo vencimientoMonotributo) {
        if (null == vencimientoMonotributo) {
            return "";
        }
        return vencimientoMonotributo.getTituloVencimiento();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_vencimiento_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the rows and refills mAllVencimientos in the same order before asking the list to
     * redraw.
     */
    public void setVencimientosListItems(List<VencimientoMonotributoListItem> vencimientosListItems) {
        mVencimientosListItems = vencimientosListItems;
        mAllVencimientos.clear();
        for (VencimientoMonotributoListItem vencimientoMonotributoListItem : mVencimientosListItems) {
            mAllVencimientos.add(vencimientoMonotributoListItem.getVencimientoMonotributo());
        }
        // Rebinds every visible row, since no finer change information is tracked.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener reads whichever item is bound at tap time,
        // not at bind time.
        holder.mItem = mVencimientosListItems.get(position);
        VencimientoMonotributoListItem item = mVencimientosListItems.get(position);
        VencimientoMonotributo vencimientoMonotributo = item.getVencimientoMonotributo();
        // Tax id 9998 marks the highlighted entry
        boolean showLine = vencimientoMonotributo.getIdImpuesto() == VencimientoMonotributo.ID_IMPUESTO_MI_CATEGORIA;
        String day = dayForDate(item.getVencimientoMonotributo().getVencimiento());
        holder.mDayView.setText(day);
        String month = monthForDate(item.getVencimientoMonotributo().getVencimiento());
        // Dots are removed and letters uppercased, so an abbreviation such as "ene." shows as
        // "ENE".
        holder.mMonthView.setText(month.toUpperCase().replace(".", ""));
        holder.mTitleView.setText(getTitle(item.getVencimientoMonotributo()));
        holder.mSubTitleView.setText(getDescription(item));

        // Non-highlighted rows get a white background; the highlighted row's color is chosen
        // below.
        int color = R.color.white;
        if (showLine){
            // With no session or no user, the highlight falls back to blue.
            ContribuyenteMonotributista user = null;
            if(Session.getInstance()!=null && Session.getInstance().getUser()!=null)
                user = Session.getInstance().getUser();

            color = user!=null && user.isDesviosBloqueantes()?R.color.colorRojo:R.color.azul5;
        }
        // setTextColor() needs a resolved color int, not a resource id, so the id is resolved
        // through the context. Other rows get the layout's dark gray back, as a recycled row may
        // still carry the highlight's white.
        int textColor = ContextCompat.getColor( mContext, showLine ? R.color.white : R.color.dark_gray );
        holder.mDayView.setTextColor(textColor);
        holder.mMonthView.setTextColor(textColor);
        holder.mTitleView.setTextColor(textColor);
        holder.mSubTitleView.setTextColor(textColor);
        holder.mLineView.setBackgroundColor(textColor);
        // Replaced on every bind, so each holder has exactly one listener.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.OnVencimientoMonotributoSelectedFromVencimientosList(holder.mItem, mAllVencimientos);
                }
            }
        });

        // The default icon is set on every bind so a recycled row does not keep the documentation
        // icon from an earlier entry.
        VectorDrawableCompat d = VectorDrawableCompat.create(mContext.getResources(),
                R.drawable.ic_event_green_24dp, mContext.getTheme());

        holder.mActionImageView.setImageDrawable(d);
        holder.mActionOnDueDate.setVisibility(View.VISIBLE);


        // Entries that need documentation swap the icon: the category entry gets an arrow, and any
        // other entry gets a description icon.
        if (VencimientoMonotributo.mustPresentDocumentation(item.getVencimientoMonotributo())) {
            VectorDrawableCompat describeD;
            if(vencimientoMonotributo.getIdImpuesto() == VencimientoMonotributo.ID_IMPUESTO_MI_CATEGORIA)
                describeD = VectorDrawableCompat.create(mContext.getResources(),
                        R.drawable.ic_keyboard_arrow_right_black_16dp, mContext.getTheme());
            else
                describeD = VectorDrawableCompat.create(mContext.getResources(),
                        R.drawable.ic_description_green_24dp, mContext.getTheme());

            holder.mActionImageView.setImageDrawable(describeD);
            holder.mActionOnDueDate.setVisibility(View.VISIBLE);
        }

        // Applied last, using the color picked from the highlight and user checks above.
        holder.mView.setBackgroundResource(color);
    }

    /**
     * Returns an empty string when either the row or its entry is null; otherwise returns the
     * entry's one-line detail.
     */
    private String getDescription(VencimientoMonotributoListItem item) {
        if (item == null) {
            return "";
        }
        if (item.getVencimientoMonotributo() == null) {
            return "";
        }

        return item.getVencimientoMonotributo().getDetalleDelVencimientoUnaLinea();
    }

    /**
     * The long is formatted as epoch milliseconds in the device's default time zone. A new
     * formatter is made on each call.
     */
    private String monthForDate(long fechaVencimiento) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", new Locale("es"));
        return dateFormat.format(fechaVencimiento);
    }

    /**
     * Gives the abbreviated Spanish weekday for the same millisecond value.
     */
    private String dayOfWeekForDate(long fechaVencimiento) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", new Locale("es"));
        return dateFormat.format(fechaVencimiento);
    }

    /**
     * Always two digits, so the 5th of the month shows as "05".
     */
    private String dayForDate(long fechaVencimiento) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", new Locale("es"));
        return dateFormat.format(fechaVencimiento);
    }

    @Override
    public int getItemCount() {
        return mVencimientosListItems.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets values on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Written in onBindViewHolder and read by the click listener when the row is tapped.
         */
        public VencimientoMonotributoListItem mItem;
        private final TextView mTitleView;
        private final TextView mSubTitleView;
        private final TextView mDayView;
        private final TextView mMonthView;
        public final View mLineView;

        private final View mActionOnDueDate;
        private final AppCompatImageView mActionImageView;

        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.vencimiento_title);
            mSubTitleView = view.findViewById(R.id.vencimiento_subtitle);
            mDayView = view.findViewById(R.id.vencimiento_day);
            mMonthView = view.findViewById(R.id.vencimiento_month);
            mLineView = view.findViewById(R.id.due_date_line);

            mActionOnDueDate = view.findViewById(R.id.action_on_due_date);
            mActionImageView = view.findViewById(R.id.action_image_view);
        }

    }
}

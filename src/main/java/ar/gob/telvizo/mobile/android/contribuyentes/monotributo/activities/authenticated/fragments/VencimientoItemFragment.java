package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.vencimientos.VencimientoItemRecyclerViewAdapter;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.vencimientos.VencimientoMonotributoListItem;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;

import java.util.ArrayList;

/**
 * Due dates list of the signed-in home. It is in one of three states: loading, error (with a
 * retry button) or showing the list (or the empty label). The host may set the state before the
 * fragment is attached; it is kept and applied once the views exist.
 */
public class VencimientoItemFragment extends Fragment {

    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_LIST = 2;

    /**
     * Starts as loading, so the spinner shows until the host reports a result.
     */
    private int mState = STATE_LOADING;
    /**
     * An instance field, so the items outlive the views and are shown again when onCreateView runs
     * after onDestroyView.
     */
    private final ArrayList<VencimientoMonotributoListItem> mItems = new ArrayList<>();

    private OnVencimientosListFragmentInteractionListener mListener;
    private VencimientoItemRecyclerViewAdapter mAdapter;

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private RecyclerView mRecyclerView;

    public VencimientoItemFragment() {
    }

    public static VencimientoItemFragment newInstance() {
        return new VencimientoItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vencimiento_item_list, container, false);

        mLoadingView = view.findViewById(R.id.loading);
        mErrorView = view.findViewById(R.id.error);
        mEmptyView = view.findViewById(R.id.empty_list);
        mRecyclerView = view.findViewById(R.id.list);

        ((TextView) mEmptyView).setText(getString(R.string.no_encontramos_proximos_vencimientos_para, "vos"));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list sits inside the home's scrolling content, which does the scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);
        // The adapter gets its own copy; later changes to mItems reach it only through
        // updateViews. onAttach has already run, so mListener is set for a host that implements
        // the interface.
        mAdapter = new VencimientoItemRecyclerViewAdapter(new ArrayList<>(mItems), mListener, getContext());
        mRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.retry_load_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.loadVencimientosMonotributo();
                }
            }
        });

        // Applies any state the host set before the views existed.
        updateViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so updateViews does nothing between onDestroyView and the next onCreateView, and
        // the fragment does not hold the old views.
        mLoadingView = null;
        mErrorView = null;
        mEmptyView = null;
        mRecyclerView = null;
        mAdapter = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVencimientosListFragmentInteractionListener) {
            mListener = (OnVencimientosListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setLoadingVencimientos() {
        mState = STATE_LOADING;
        updateViews();
    }

    public void errorGettingVencimientos() {
        mState = STATE_ERROR;
        updateViews();
    }

    /**
     * Shows the given due dates in their order. A null list means no data yet and leaves the
     * current state as it is; an empty one shows the empty label.
     */
    public void setVencimientosMonotributo(ArrayList<VencimientoMonotributo> vencimientos) {
        if (vencimientos == null) {
            return;
        }
        mItems.clear();
        // Row ids run 0, 1, 2… in list order and start again at 0 on every call.
        long id = 0;
        for (VencimientoMonotributo vencimiento : vencimientos) {
            mItems.add(new VencimientoMonotributoListItem(getContext(), id++, vencimiento));
        }
        mState = STATE_LIST;
        updateViews();
    }

    private void updateViews() {
        // The four views are set and cleared together, so checking one is enough.
        if (mRecyclerView == null) {
            return;
        }
        mLoadingView.setVisibility(mState == STATE_LOADING ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(mState == STATE_ERROR ? View.VISIBLE : View.GONE);
        boolean showList = mState == STATE_LIST;
        // The list and the empty label show only in the list state and never both: with 0 items
        // only the label shows.
        mRecyclerView.setVisibility(showList && !mItems.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(showList && mItems.isEmpty() ? View.VISIBLE : View.GONE);
        if (showList) {
            // A fresh copy each time, so the adapter never shares mItems.
            mAdapter.setVencimientosListItems(new ArrayList<>(mItems));
        }
    }

    /**
     * Implemented by the host activity.
     */
    public interface OnVencimientosListFragmentInteractionListener {
        /**
         * A row was tapped; allVencimientos holds every due date of the list, in list order.
         */
        void OnVencimientoMonotributoSelectedFromVencimientosList(VencimientoMonotributoListItem vencimientoMonotributoListItem, ArrayList<VencimientoMonotributo> allVencimientos);

        /**
         * The retry button of the error view was tapped.
         */
        void loadVencimientosMonotributo();
    }
}

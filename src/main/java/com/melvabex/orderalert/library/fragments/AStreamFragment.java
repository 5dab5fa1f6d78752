/*
 * Shows one day's orders in a pull-to-refresh list. onCreate reads the filter, the order to open
 * and the returns flag from the arguments; downloadOrders restarts loader LOADER_ORDERS, and
 * onLoadFinished destroys it, replaces mOrders, toggles the empty view, counts the orders, tells
 * the host activity and opens the named order once. The host must implement
 * OnFragmentInteractionListener, and the subclass must create mOrdersAdapter and call
 * initializeBody before a load ends, since the views are used without null checks.
 */
package com.melvabex.orderalert.library.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.AOrdersAdapter;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.StoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the order stream: loads the chosen day's orders into a pull-to-refresh list, reports
 * their count and total to the activity and opens the order a notification named.
 */
public abstract class AStreamFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Response<BaseOrders>> {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * setShowOrdersProgressLoading sends -1 for count and price with a null currency while a
         * load is running.
         */
        void onOrdersCount(int count, float price, Currency currency, boolean animated);

        void onToolbarTitleSet(String title);

        void onOrdersDownload();
    }

    private static final String TAG = "OA AStreamFragment";
    private static final String ARG_FILTER = "filter";
    private static final String ARG_ORDER_ID = "order_id";
    private static final String ARG_RETURNS_DOWNLOAD = "returns_download";
    protected static final int LOADER_ORDERS = 1;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final long FORCE_DOWNLOAD_INTERVAL_MS = 60 * 1000;

    /**
     * Static, so the one-minute limit is shared by every stream fragment in the process, not kept
     * per tab.
     */
    private static long sLastForceDownload;

    protected OnFragmentInteractionListener mListener;
    protected boolean mFirstOnResume = true;
    protected String mDateName;
    protected String mUpdatedAtMin, mUpdatedAtMax;
    protected List<BaseOrder> mOrders = new ArrayList<>();
    protected AOrdersAdapter mOrdersAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private View mEmptyView;
    private String mOrderId;
    private boolean mReturnsDownload;

    /**
     * The tab title is not needed by the stream; orderId is the order to open after the first
     * load and returnsDownload asks the first load to return a fresh download.
     */
    public static Bundle getArgs(String title, Filter filter, String orderId, boolean returnsDownload) {
        // The title is not stored; the filter goes in as Serializable so onCreate can read it back
        // when the fragment is recreated.
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER, filter);
        args.putString(ARG_ORDER_ID, orderId);
        args.putBoolean(ARG_RETURNS_DOWNLOAD, returnsDownload);
        return args;
    }

    protected abstract void startOrderDetailActivity(BaseOrder order);

    protected abstract void countOrders(List<BaseOrder> orders, boolean animated);

    /**
     * The raw type is why downloadOrders suppresses the unchecked warning when handing these
     * callbacks to restartLoader.
     */
    protected abstract LoaderManager.LoaderCallbacks getLoaderCallback();

    public abstract void downloadNewOrders(Filter filter, String dateName, boolean fullRefresh, boolean forceDownload);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach if the host activity does not implement the
        // listener, so later uses need no type check.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was made without getArgs' bundle, and a
        // missing filter makes setFilter fail on null.
        Bundle args = requireArguments();
        mOrderId = args.getString(ARG_ORDER_ID);
        mReturnsDownload = args.getBoolean(ARG_RETURNS_DOWNLOAD);
        setFilter((Filter) args.getSerializable(ARG_FILTER));
    }

    /**
     * The adapter is bound here, so the subclass must have set mOrdersAdapter before calling this.
     */
    protected View initializeBody(View view) {
        mRefreshLayout = view.findViewById(R.id.stream_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        RecyclerView list = view.findViewById(R.id.stream_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mOrdersAdapter);
        mEmptyView = view.findViewById(R.id.stream_empty);
        return view;
    }

    /**
     * The chosen day runs from its first to its last second.
     */
    protected void setFilter(Filter filter) {
        mDateName = filter.name;
        // Plain local times with no zone: for a date d the request spans dT00:00:00 to dT23:59:59.
        mUpdatedAtMin = filter.date + "T00:00:00";
        mUpdatedAtMax = filter.date + "T23:59:59";
    }

    protected void downloadOnResume(Bundle args) {
        // Used once: only the first call after creation adds returns_download to the bundle; later
        // resumes send the bundle without it unless the caller set it.
        if (mReturnsDownload) {
            mReturnsDownload = false;
            args.putBoolean(ARG_RETURNS_DOWNLOAD, true);
        }
        downloadOrders(false, false, args);
    }

    /**
     * A full refresh empties the list first (another day); a forced download makes the server
     * fetch the orders from the store again.
     */
    @SuppressWarnings("unchecked")
    protected void downloadOrders(boolean fullRefresh, boolean forceDownload, Bundle args) {
        // Written into the caller's bundle, so reusing that bundle later keeps forcing downloads.
        if (forceDownload)
            args.putBoolean("force_download", true);
        // Clearing needs the adapter; without it the old orders stay in mOrders until the next
        // load replaces them.
        if (fullRefresh && mOrdersAdapter != null) {
            mOrders.clear();
            mOrdersAdapter.notifyDataSetChanged();
        }
        // restartLoader drops a running load with the same id, so only the latest arguments report
        // back.
        LoaderManager.getInstance(this).restartLoader(LOADER_ORDERS, args, getLoaderCallback());
    }

    protected void setShowOrdersProgressLoading() {
        mRefreshLayout.setRefreshing(true);
        mListener.onOrdersCount(-1, -1, null, false);
    }

    /**
     * At most one background forced download a minute.
     */
    protected boolean canCallForceDownload() {
        long now = System.currentTimeMillis();
        // Checking also uses up the slot. Example: forced at t, a call at t+30000 returns false
        // and keeps t; one at t+60000 returns true and stores the new time.
        if (now - sLastForceDownload < FORCE_DOWNLOAD_INTERVAL_MS)
            return false;
        sLastForceDownload = now;
        return true;
    }

    protected String getAccessToken() {
        // Throws NullPointerException when there is no current store or it has no access token.
        return StoreManager.get().getCurrentStore(getContext()).getAccessToken().accessToken;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Response<BaseOrders>> loader, Response<BaseOrders> response) {
        // Destroyed so that the initLoader of a refresh starts a new download instead of handing
        // back this result.
        LoaderManager.getInstance(this).destroyLoader(loader.getId());
        // The spinner stops whether or not the load succeeded.
        mRefreshLayout.setRefreshing(false);

        // On failure the old list stays on screen and only the server's messages are logged.
        if (response.success && response.data != null) {
            mOrders.clear();
            mOrders.addAll(response.data.orders);
            mOrdersAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "Orders not loaded: " + response.messages);
        }
        // Set after either branch, so a failed first load with nothing listed shows the empty
        // view.
        mEmptyView.setVisibility(mOrders.isEmpty() ? View.VISIBLE : View.GONE);

        countOrders(mOrders, true);
        mListener.onToolbarTitleSet(mDateName);
        mListener.onOrdersDownload();

        // The wanted order is looked for only after a successful answer; a failed load keeps
        // mOrderId for the next one.
        if (mOrderId != null && response.success) {
            for (BaseOrder order : mOrders) {
                if (mOrderId.equals(order.order.id)) {
                    startOrderDetailActivity(order);
                    break;
                }
            }
            // Cleared even when no order matched, so a later refresh never opens it.
            mOrderId = null;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Response<BaseOrders>> loader) {
    }
}

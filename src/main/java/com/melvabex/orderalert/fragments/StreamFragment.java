/*
 * Shows the order stream: each resume asks the base fragment to download orders, and
 * onCreateLoader builds the orders loader over the update window held in mUpdatedAtMin and
 * mUpdatedAtMax. Flags passed in a Bundle steer that loader. "force_download" makes the loader
 * itself force a download, and "returns_download" is passed through to it. Loaded orders are
 * counted and summed by countOrders and reported to mListener. Once the view exists, a one-time
 * info banner may appear, and its button leads to a promotional dialog whose button opens a web
 * page.
 */
package com.melvabex.orderalert.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.OrderDetailActivity;
import com.melvabex.orderalert.adapters.OrdersAdapter;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.views.InfoView;
import com.melvabex.orderalert.loaders.OrdersLoader;
import com.melvabex.orderalert.utils.DateHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class StreamFragment extends AStreamFragment {

    /**
     * Builds the fragment with arguments packed by the base class's getArgs; set through
     * setArguments, they survive the framework recreating the fragment.
     */
    public static StreamFragment newInstance(String title, Filter filter, String orderId, boolean returnsDownload)
    {
        StreamFragment streamFragment = new StreamFragment();

        streamFragment.setArguments(getArgs(title, filter, orderId, returnsDownload));
        return streamFragment;
    }

    @Override
    protected void startOrderDetailActivity(BaseOrder order) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // The order travels under the key "Order", so the detail activity must read that same key,
        // and BaseOrder must be Parcelable or Serializable for this putExtra call to compile.
        intent.putExtra("Order", order);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = new Bundle();
        // mFirstOnResume makes only the first resume ask for the download to be returned; later
        // resumes pass an empty bundle, so the loader gets returnsDownload false.
        if (mFirstOnResume) {
            mFirstOnResume = false;
            args.putBoolean("returns_download", true);
        }

        downloadOnResume(args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stream, container, false);

        // The adapter is built over the shared mOrders list and the current mDateName before
        // initializeBody finishes setting up the inflated view and returns it.
        mOrdersAdapter = new OrdersAdapter(getActivity(), mOrders, mDateName);
        return initializeBody(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called here rather than in onCreateView because showLemoneroInfo needs getView(), which
        // is only set once onCreateView has returned.
        showLemoneroInfo();
    }

    @Override
    public Loader<Response<BaseOrders>> onCreateLoader(int id, Bundle args) {
        // Only the orders loader is handled. Any other id gets null.
        switch (id) {
            case LOADER_ORDERS:
                setShowOrdersProgressLoading();

                // Null args count as neither flag. With force_download set, the loader is created
                // with its force flag true and nothing else runs.
                boolean returnsDownload = args != null && args.getBoolean("returns_download");
                if (args != null && args.getBoolean("force_download"))
                    return new OrdersLoader(getActivity(), mUpdatedAtMin, mUpdatedAtMax, true, returnsDownload);

                // Otherwise, when canCallForceDownload allows it and a context is attached, a
                // forced request goes out directly through the API client. Its callbacks are
                // empty, so its result is dropped, and the loader returned below still runs with
                // force false.
                if (canCallForceDownload() && getContext() != null) {
                    ApiClient.getApiInterface().getOrders("lightspeed", getAccessToken(), mUpdatedAtMin, mUpdatedAtMax, true, false)
                            .enqueue(new Callback<Response<BaseOrders>>() {
                                @Override
                                public void onResponse(Call<Response<BaseOrders>> call, retrofit2.Response<Response<BaseOrders>> response) {}

                                @Override
                                public void onFailure(Call<Response<BaseOrders>> call, Throwable t) {}
                            });
                }

                return new OrdersLoader(getActivity(), mUpdatedAtMin, mUpdatedAtMax, false, returnsDownload);
        }
        return null;
    }

    @Override
    public void onRefresh() {
        Bundle bundle = new Bundle();
        // A refresh sets both flags, so onCreateLoader builds a loader that forces the download
        // and also returns it.
        bundle.putBoolean("force_download", true);
        bundle.putBoolean("returns_download", true);

        getLoaderManager().initLoader(LOADER_ORDERS, bundle, this);
    }

    @Override
    public void downloadNewOrders(Filter filter, String dateName, boolean fullRefresh, boolean forceDownload) {

        setFilter(filter);

        if (mOrdersAdapter != null)
            mOrdersAdapter.setDateName(mDateName);

        Bundle args = new Bundle();
        // Only a full refresh asks for the download to be returned; downloadOrders receives both
        // flags along with this bundle.
        if (fullRefresh)
            args.putBoolean("returns_download", true);

        downloadOrders(fullRefresh, forceDownload, args);
    }

    /**
     * Starts from the list size and subtracts each order created before mUpdatedAtMin or with
     * status "cancelled"; every other order adds its price to amount. Example: orders priced 10,
     * 20 and 5, where the 20 one is cancelled, give count 2 and amount 15. A null list reports -1
     * for both values.
     */
    @Override
    protected void countOrders(List<BaseOrder> orders, boolean checkLocationIds) {
        if (orders != null) {
            int count = orders.size();

            float amount = 0;
            for (BaseOrder order : orders) {
                Date minDate = DateHelper.stringToDate(mUpdatedAtMin, "yyyy-MM-dd'T'HH:mm:ss");
                // after is strict, so an order created exactly at the minimum time is still
                // counted.
                if (minDate.after(order.order.created) || order.status.status.equals("cancelled"))
                    count--;
                else
                    amount += order.order.price.price;
            }

            mListener.onOrdersCount(count, amount, null, checkLocationIds);
        }
        else {
            mListener.onOrdersCount(-1, -1, null, checkLocationIds);
        }
    }

    private void showLemoneroInfo() {
        // Returns quietly when the view or context is gone, since the banner needs both.
        if (getView() == null || getContext() == null) return;

        // canShowInfoView marks the key as shown the first time it is asked, so the banner appears
        // only once while that preference stays stored, even if neither listener fires.
        if (canShowInfoView(getContext(), "lemonero_offer_shown")) {
            InfoView infoView = new InfoView(getContext(), getView().findViewById(R.id.stream_content));
            infoView.setTitle("We have a new product for you!")
                    .setButtonText("LEARN MORE")
                    .setOnCloseClickListener(v -> savePref(getContext(), "lemonero_offer_shown", true))
                    .setOnButtonClickListener(v -> {
                        // The close action and the button both save the key that canShowInfoView
                        // already set; the button also opens the dialog and hides v.
                        savePref(getContext(), "lemonero_offer_shown", true);
                        showLemoneroDialog();
                        v.hide();
                    }).show();
        }
    }

    /**
     * Reads the flag with a default of false. When it is unset, the method writes true at once and
     * answers true, so a second call with the same key answers false. apply writes to disk
     * asynchronously.
     */
    private boolean canShowInfoView(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getAppDefaultPreferences(context);
        boolean show = preferences.getBoolean(key, false);
        if (!show)
            preferences.edit().putBoolean(key, true).apply();

        return !show;
    }

    private void savePref(Context context, String key, boolean value) {
        PreferenceManager.getAppDefaultPreferences(context)
                .edit().putBoolean(key, value).apply();
    }

    private void showLemoneroDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the layout becomes the dialog's content through
        // setView.
        View lemoneroView = inflater.inflate(R.layout.dialog, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        ImageView ivImage = lemoneroView.findViewById(R.id.dialog_image);
        TextView tvTitle = lemoneroView.findViewById(R.id.dialog_title);
        TextView tvMessage = lemoneroView.findViewById(R.id.dialog_message);
        TextView tvButtonText = lemoneroView.findViewById(R.id.dialog_button_text);

        ivImage.setImageResource(R.drawable.image_lemonero);
        tvTitle.setText("Introducing Lemonero Financing");
        // From API 24 (N), fromHtml takes a mode flag and the one-argument form is deprecated;
        // both branches render the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.setText(Html.fromHtml("Dear user,<br/>\n" +
                    "Especially for your needs and webshops like yours, we have <b>launched</b> a brand <b>new service</b> that helps solve <b>problems</b> with a lack of <b>funds</b>. We know exactly the pain points of your business and that’s why we would like to introduce you to <a href=\"https://www.lemonero.nl/\">Lemonero</a>! With Lemonero you will:<br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a <b>free evaluation</b> of the performance of your webshop<br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a <b>customized</b> offer within <b>10 minutes</b><br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a chance to <b>grow your revenue</b> with over 30%<br/>\n" +
                    "<br/>\n" +
                    "Give your <b>webshop</b> a financial <b>boost!</b><br/>\n" +
                    "<b>Try this revolutionary & sustainable financial service right now!</b><br/>\n" +
                    "Check out the <a href=\"https://www.lemonero.nl/\">website</a> to learn more or click here to install:", Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvMessage.setText(Html.fromHtml("Dear user,<br/>\n" +
                    "Especially for your needs and webshops like yours, we have <b>launched</b> a brand <b>new service</b> that helps solve <b>problems</b> with a lack of <b>funds</b>. We know exactly the pain points of your business and that’s why we would like to introduce you to <a href=\"https://www.lemonero.nl/\">Lemonero</a>! With Lemonero you will:<br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a <b>free evaluation</b> of the performance of your webshop<br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a <b>customized</b> offer within <b>10 minutes</b><br/>\n" +
                    "&nbsp;&#149;&nbsp;Get a chance to <b>grow your revenue</b> with over 30%<br/>\n" +
                    "<br/>\n" +
                    "Give your <b>webshop</b> a financial <b>boost!</b><br/>\n" +
                    "<b>Try this revolutionary & sustainable financial service right now!</b><br/>\n" +
                    "Check out the <a href=\"https://www.lemonero.nl/\">website</a> to learn more or click here to install:"));
        }

        // LinkMovementMethod makes the anchors in the message respond to taps; without it the
        // links render but do nothing.
        tvMessage.setClickable(true);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        tvButtonText.setText("TRY OUT NOW");
        // The dialog is dismissed before the browser is launched, so it is already gone when the
        // user comes back.
        tvButtonText.setOnClickListener(v -> {
            alertDialog.dismiss();
            showUrl("https://www.lightspeedhq.nl/ecommerce/store/apps/lemonero/");
        });

        // Taps outside the dialog are ignored, so it closes through its button or back navigation.
        alertDialog.setCanceledOnTouchOutside(false);

        // requestWindowFeature must come before show, which builds the window; here it drops the
        // title bar so the custom layout fills the dialog.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(lemoneroView);
        alertDialog.show();
    }

    private void showUrl(String url) {
        // A null url only writes a debug log and opens nothing.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        else
            Log.d("StreamFragment", "Empty URL!");
    }

    /**
     * Returns this fragment as the loader callbacks, the same object onRefresh passes to
     * initLoader.
     */
    @Override
    protected LoaderManager.LoaderCallbacks getLoaderCallback() {
        return this;
    }
}

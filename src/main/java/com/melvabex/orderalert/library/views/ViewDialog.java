/*
 * Wraps a platform AlertDialog built from two inflated layouts: a custom title area holding a
 * title, message, icon and help link, and a body holding ok, cancel and update buttons. Each title
 * element and button is shown or hidden by its own setter. The button listeners are stored in
 * fields that the click handlers read at click time, so they can be set any time before the user
 * taps. A button with no listener closes the dialog, and one with a listener runs it and leaves
 * closing to the listener; showApiClientVersionError is a ready-made use of this flow.
 */
package com.melvabex.orderalert.library.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;

public class ViewDialog {
    private Context mContext;
    private View mDialogView, mTitleView;
    private AlertDialog mDialog;

    private OnClickListener mOkClickListener, mCancelClickListener, mUpdateClickListener;

    public interface OnClickListener {
        void onClick(ViewDialog dialog);
    }

    public ViewDialog(@NonNull Context ctx) {
        mContext = ctx;

        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Inflated without a parent because the dialog takes both views over through setView and
        // setCustomTitle.
        mDialogView = inflater.inflate(R.layout.dialog_main, null);
        mTitleView = inflater.inflate(R.layout.dialog_title, null);

        mDialog = new AlertDialog.Builder(ctx)
                .create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setView(mDialogView);
        mDialog.setCustomTitle(mTitleView);
        @Nullable Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layouts draw all of the dialog's
            // visible background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Each lambda reads its listener field when tapped rather than capturing it now, which is
        // why the later setOn...ClickListener calls still take effect.
        mDialogView.findViewById(R.id.btn_dialog_ok).setOnClickListener((View view) -> setOnClickListener(mOkClickListener));
        mDialogView.findViewById(R.id.btn_dialog_cancel).setOnClickListener((View view) -> setOnClickListener(mCancelClickListener));
        mDialogView.findViewById(R.id.btn_dialog_update).setOnClickListener((View view) -> setOnClickListener(mUpdateClickListener));
    }

    /**
     * Offers the update that the API asks for when this client version is too old.
     */
    public static void showApiClientVersionError(@NonNull Context ctx) {
        ViewDialog dialog = new ViewDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.api_client_version_error_title));
        dialog.setMessage(ctx.getString(R.string.api_client_version_error_message));
        dialog.showOkButton(false);
        dialog.showCancelButton(true);
        dialog.showUpdateButton(true);
        dialog.setOnUpdateClickListener(d -> {
            // The listener dismisses the dialog itself, since a non-null listener stops
            // setOnClickListener from closing it, and then hands off to openAppInGooglePlay.
            d.getAlertDialog().dismiss();
            AOrderAlertApplication.openAppInGooglePlay(ctx);
        });
        dialog.show();
    }

    public void show() {
        // The dialog has to be shown first, because its window views, including any title divider,
        // are built when it is first shown.
        mDialog.show();
        // This fixes the divider colour
        int titleDividerId = mDialog.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = mDialog.findViewById(titleDividerId);
        // The divider is recoloured only when a view with that id is found; dialogs without one
        // are left as they are.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dialog_background));
        }
    }

    public void setTitle(@NonNull CharSequence text) {
        TextView title = mTitleView.findViewById(R.id.dialog_title_title);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    public void setMessage(@NonNull CharSequence text) {
        TextView message = mTitleView.findViewById(R.id.dialog_title_message);
        message.setVisibility(View.VISIBLE);
        message.setText(text);
    }

    public void setIcon(@DrawableRes int resId) {
        ImageView icon = mTitleView.findViewById(R.id.dialog_title_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
    }

    public void setHelpCenterLink(@NonNull String url) {
        TextView link = mTitleView.findViewById(R.id.dialog_title_link);
        link.setVisibility(View.VISIBLE);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod makes the anchor built here respond to taps; the url goes into the
        // href as given, and the link label comes from the more_info string.
        link.setText(Html.fromHtml("<a href='" + url + "'>" + mContext.getString(R.string.more_info) + "</a>"));
    }

    public void showOkButton(boolean show) {
        Button ok = mDialogView.findViewById(R.id.btn_dialog_ok);
        if (show) {
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.GONE);
        }
    }

    public void showCancelButton(boolean show) {
        Button cancel = mDialogView.findViewById(R.id.btn_dialog_cancel);
        if (show) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }
    }

    public void showUpdateButton(boolean show) {
        Button update = mDialogView.findViewById(R.id.btn_dialog_update);
        if (show) {
            update.setVisibility(View.VISIBLE);
        } else {
            update.setVisibility(View.GONE);
        }
    }

    public ViewDialog setOnOkClickListener(@NonNull OnClickListener listener) {
        mOkClickListener = listener;
        return this;
    }

    public ViewDialog setOnCancelClickListener(@NonNull OnClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public ViewDialog setOnUpdateClickListener(@NonNull OnClickListener listener) {
        mUpdateClickListener = listener;
        return this;
    }

    public AlertDialog getAlertDialog() {
        return mDialog;
    }

    /**
     * Shared by all three buttons: with no listener the dialog is dismissed, otherwise only the
     * listener runs and the dialog stays open unless the listener dismisses it through
     * getAlertDialog.
     */
    private void setOnClickListener(OnClickListener listener) {
        if (listener == null) {
            mDialog.dismiss();
        } else {
            listener.onClick(this);
        }
    }
}

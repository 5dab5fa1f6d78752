/*
 * Shows a dismissible info banner pinned to the bottom of a container that the caller supplies,
 * with a title, body text, an action button and a close icon. Callers configure it through chained
 * setters and then call show, which adds it to the container and plays a bounce-in animation. The
 * close icon notifies its listener and then hides the banner, while the action button only
 * notifies its listener and leaves hiding to the caller.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.utils.IconHelper;

public class InfoView extends FrameLayout {

    public interface OnCloseClickListener {
        void onCloseClick(InfoView infoView);
    }

    public interface OnButtonClickListener {
        void onButtonClick(InfoView infoView);
    }

    private TextView mTitle, mText;
    private Button mButton;

    private FrameLayout mContainer;
    private OnCloseClickListener mCloseClickListener;
    private OnButtonClickListener mButtonClickListener;

    private InfoView(@NonNull Context context) {
        super(context);
    }

    public InfoView(@NonNull Context context, FrameLayout container) {
        super(context);
        // show and hide add this view to, and remove it from, the container given here.
        mContainer = container;
        init(context);
    }

    private void init(@NonNull Context context) {
        inflate(context, R.layout.info_view, this);
        mTitle = findViewById(R.id.info_title);
        mText = findViewById(R.id.info_text);
        mButton = findViewById(R.id.info_button);
        mButton.setOnClickListener(v -> {
            if (mButtonClickListener != null) {
                mButtonClickListener.onButtonClick(this);
            }
        });

        TextView close = findViewById(R.id.info_close);
        IconHelper.setIcon(close, "e939");
        close.setOnClickListener(v -> {
            // The listener runs before hide, so it still sees the banner attached to its
            // container.
            if (mCloseClickListener != null) {
                mCloseClickListener.onCloseClick(this);
            }
            hide();
        });
    }

    /**
     * Resource overloads resolve the string through the view's context; each setter returns this
     * for chaining and needs init to have run, which only the public constructor does.
     */
    public InfoView setTitle(int title) {
        mTitle.setText(getContext().getString(title));
        return this;
    }

    public InfoView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public InfoView setText(int text) {
        mText.setText(getContext().getString(text));
        return this;
    }

    public InfoView setText(String text) {
        mText.setText(text);
        return this;
    }

    public InfoView setButtonText(String text) {
        mButton.setText(text);
        return this;
    }

    public InfoView setOnCloseClickListener(OnCloseClickListener listener) {
        mCloseClickListener = listener;
        return this;
    }

    public InfoView setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        // Full width, content height and bottom gravity place the banner along the container's
        // bottom edge; a second show without a hide in between would add a view that already has a
        // parent, which addView rejects.
        mContainer.addView(this, params);

        Animation bounceUp = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_bottom);
        this.startAnimation(bounceUp);
    }

    /**
     * Starts the exit animation, then detaches; the container keeps drawing the view until the
     * animation ends.
     */
    public void hide() {
        Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        this.startAnimation(slideDown);

        mContainer.removeView(this);
    }
}

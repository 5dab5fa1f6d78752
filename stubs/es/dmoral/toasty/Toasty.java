/*
 * Stand-in for the Toasty library (es.dmoral:toasty), which no registry here serves: only the
 * members this app calls. It shows real Toasts, tinted with the configured colours.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast warning(Context context, CharSequence message) {
        return custom(context, message, Config.getInstance().mWarningColor);
    }

    /**
     * Unlike Toasty, whose warning toast draws a warning icon on its own tinted frame, this stub
     * tints the platform's default toast view and shows no icon.
     */
    private static Toast custom(Context context, CharSequence message, int tintColor) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            if (view.getBackground() != null)
                view.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            if (text != null)
                text.setTextColor(0xFFFFFFFF);
        }
        return toast;
    }

    /** The colours of the toasts; apply() makes them current. */
    public static class Config {
        private static Config sCurrent = new Config();

        private int mInfoColor = 0xFF3F51B5;
        private int mErrorColor = 0xFFD50000;
        private int mWarningColor = 0xFFFFA900;

        public static Config getInstance() {
            Config config = new Config();
            config.mInfoColor = sCurrent.mInfoColor;
            config.mErrorColor = sCurrent.mErrorColor;
            config.mWarningColor = sCurrent.mWarningColor;
            return config;
        }

        public Config setInfoColor(int color) {
            mInfoColor = color;
            return this;
        }

        public Config setErrorColor(int color) {
            mErrorColor = color;
            return this;
        }

        public Config setWarningColor(int color) {
            mWarningColor = color;
            return this;
        }

        public void apply() {
            sCurrent = this;
        }
    }
}

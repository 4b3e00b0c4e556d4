package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the not-served Toasty library: a small working replacement on Android's Toast.
 * Each toast is made with Toast.makeText (so its text stays readable), then shows a TextView with
 * white text on the configured colour. Only the members this app calls.
 */
public final class Toasty {

    private static int errorColor = Color.rgb(0xD5, 0x00, 0x00);    // red
    private static int successColor = Color.rgb(0x38, 0x8E, 0x3C);  // green
    private static int warningColor = Color.rgb(0xFF, 0x98, 0x00);  // orange

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return build(context, message, duration, errorColor);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return build(context, message, duration, successColor);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return build(context, message, duration, warningColor);
    }

    private static Toast build(Context context, CharSequence message, int duration, int backgroundColor) {
        Toast toast = Toast.makeText(context, message, duration);

        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(backgroundColor);
        toast.setView(view);

        return toast;
    }

    /** Colours for the toasts made after apply(). */
    public static class Config {
        private int errorColor = Toasty.errorColor;
        private int successColor = Toasty.successColor;
        private int warningColor = Toasty.warningColor;

        private Config() {
        }

        /** A new Config that starts from the colours in use now. */
        public static Config getInstance() {
            return new Config();
        }

        public Config setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public Config setSuccessColor(int successColor) {
            this.successColor = successColor;
            return this;
        }

        public Config setWarningColor(int warningColor) {
            this.warningColor = warningColor;
            return this;
        }

        public void apply() {
            Toasty.errorColor = errorColor;
            Toasty.successColor = successColor;
            Toasty.warningColor = warningColor;
        }
    }
}

/*
 * Shows Toasty-styled toasts at one shared gravity. It starts as Gravity.CENTER, and setDefaults
 * can change it for all later toasts while also setting Toasty's global colors.
 */
package com.fenberia.baseapplib.ui.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtils {

    private static int gravity = Gravity.CENTER;

    public static void showCenteredToast(Context context, CharSequence text, int duration) {
        // Uses Toasty's error style.
        Toast toast = Toasty.error(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showCenteredInfoToast(Context context, CharSequence text, int duration) {
        // Uses Toasty's success style.
        Toast toast = Toasty.success(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showCenteredErrorToast(Context context, CharSequence text, int duration) {
        // Uses Toasty's warning style.
        Toast toast = Toasty.warning(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void setDefaults(int successColor, int warningColor, int errorColor, int gravityArg) {
        // Only affects toasts shown after this call.
        gravity = gravityArg;

        Toasty.Config.getInstance()
                .setErrorColor(errorColor)
                .setSuccessColor(successColor)
                .setWarningColor(warningColor)
                .apply();
    }
}

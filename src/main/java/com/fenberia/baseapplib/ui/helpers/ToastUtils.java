package com.fenberia.baseapplib.ui.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static int gravity = Gravity.CENTER;

    public static void showCenteredToast(Context context, CharSequence text, int duration) {
        Toast toast = a.a.a.b_2.c(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showCenteredInfoToast(Context context, CharSequence text, int duration) {
        Toast toast = a.a.a.b_2.b(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showCenteredErrorToast(Context context, CharSequence text, int duration) {
        Toast toast = a.a.a.b_2.a(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void setDefaults(int errorTextColor, int errorBackgroundColor, int infoTextColor, int gravityArg) {
        gravity = gravityArg;

        a.a.a.b_2.a_2.a()
                .a(infoTextColor)
                .b(errorTextColor)
                .c(errorBackgroundColor)
                .b();
    }
}

package com.mikepenz.materialize.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mikepenz.materialize.R;

/**
 * Stateless static helpers for theme attributes, system bar sizes, window flags and selector
 * drawables.
 */
@SuppressLint("InlinedApi")
public class b_2 {

    /**
     * resolves a theme attribute and returns its data, or 0 if it cannot be resolved
     */
    public static int a(Context ctx, int resId) {
        TypedValue typedvalueattr = new TypedValue();
        // A theme color that resolves to 0 (fully transparent black) looks the same as an
        // attribute that does not resolve, so the overload below treats both as missing.
        if (ctx.getTheme().resolveAttribute(resId, typedvalueattr, true)) {
            return typedvalueattr.data;
        } else {
            return 0;
        }
    }

    /**
     * resolves a theme attribute, falling back to the given color resource if it resolves to 0
     */
    public static int a(Context context, int attr, int fallbackColor) {
        int themeColor = a(context, attr);
        if (themeColor == 0) {
            return ResourcesCompat.getColor(context.getResources(), fallbackColor, context
                    .getTheme());
        }
        return themeColor;
    }

    /**
     * sets the background for a view
     */
    @Deprecated
    @SuppressLint("NewApi")
    public static void a(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * sets the background from XML for a View
     */
    public static void a(View view, int resId) {
        ViewCompat.setBackground(view, ContextCompat.getDrawable(view.getContext(), resId));
    }

    /**
     * reads the dimension from an attribute resource
     */
    public static int b(Context ctx, int resId) {
        TypedArray typedArray = null;
        try {
            // Only one attribute is requested, so it sits at index 0. A missing or non-dimension
            // value yields the default of 0.
            typedArray = ctx.getTheme().obtainStyledAttributes(new int[]{resId});
            return typedArray.getDimensionPixelSize(0, 0);
        } finally {
            // Recycling in finally returns the array even when reading the dimension throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * method to get the height of the navigation bar for the current orientation
     */
    public static int a(Context ctx) {
        Resources resources = ctx.getResources();
        // The platform dimen is looked up by name, with a separate name in landscape.
        // getIdentifier returns 0 when no such resource exists, so that case gives a height of 0.
        int id = resources.getIdentifier(
                ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int b(Context ctx) {
        final int fromAttr = b(ctx, R.attr.actionBarSize);

        // An action bar size of 0 from the theme falls back to the AppCompat default height.
        return fromAttr == 0
                ? ctx.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
                : fromAttr;
    }

    /**
     * Provides statusbar height. See {@link #a(Context, boolean)}
     * , calls that method with showIfTranslucent = false
     *
     * @return statusbar height in px
     */
    public static int c(Context ctx) {
        return a(ctx, false);
    }

    /**
     * Returns the statusbar height, or the toolbar top padding if no statusbar
     * height is available.
     *
     * @param ctx               Context
     * @param showIfTranslucent if false, 0 is returned when the toolbar top padding is 0
     * @return The statusbar height in pixel if there is room for it, otherwise
     * zero
     */
    public static int a(Context ctx, boolean showIfTranslucent) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        // get the toolbar tag specific padding view
        int toolbarTopPadding = ctx.getResources().getDimensionPixelSize(R.dimen.tool_bar_top_padding);

        // If there is no toolbar tag specific padding check if padding needed
        // for statusbar is desired
        if (toolbarTopPadding == 0 && showIfTranslucent == false) {
            return 0;
        }
        return result != 0 ? result : toolbarTopPadding;
    }

    /**
     * convert dp to px
     */
    public static float a(float dp, Context context) {
        // For example, densityDpi 480 gives a factor of 3, so 16dp becomes 48px. The result is not
        // rounded.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * helper method to set Translucent status on the activity
     *
     * @param on
     */
    public static void a(Activity activity, boolean on) {
        // The translucent flags exist from KitKat (API 19). On older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            a(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
        }
    }

    /**
     * helper method to set Translucent navigation on the activity
     *
     * @param on
     */
    public static void b(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            a(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
        }
    }

    /**
     * Method that adds the values defined in the flag, to the layoutparams. Given a boolean it'll either add these
     * values or remove them
     *
     * @param bits the flag which should be added / removed
     * @param on   is true if the flag should be added
     */
    public static void a(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR adds only the given bits and AND with the complement clears only those bits. The
        // other flags are kept.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited params take effect only once they are set back on the window.
        win.setAttributes(winParams);
    }

    /**
     * helper method to create color selector drawable
     *
     * @param normalColor   drawable for the default state
     * @param selectedColor drawable for the selected state
     */
    public static StateListDrawable a(Drawable normalColor, Drawable selectedColor) {
        StateListDrawable drawable = new StateListDrawable();

        // A StateListDrawable uses the first entry that matches. The empty state set matches every
        // state, so it must be added last.
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedColor);
        drawable.addState(new int[]{}, normalColor);

        return drawable;
    }

    /**
     * helper method to create a color selector
     *
     * @param selectedColor
     * @param animate
     */
    public static StateListDrawable a(Context ctx, int selectedColor, boolean animate) {
        StateListDrawable drawable = new StateListDrawable();

        ColorDrawable selectedColorDrawable = new ColorDrawable(selectedColor);

        drawable.addState(new int[]{android.R.attr.state_selected}, selectedColorDrawable);
        // The default entry comes last for the same first-match reason.
        drawable.addState(new int[]{}, e(ctx));

        if (animate) {
            // Fade durations are set only when animating, using the platform short animation time
            // for both enter and exit.
            int duration = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);

            drawable.setEnterFadeDuration(duration);
            drawable.setExitFadeDuration(duration);
        }

        return drawable;
    }

    /**
     * resource id of the theme's selectableItemBackground
     */
    public static int d(Context ctx) {
        TypedValue typedValue = new TypedValue();
        // If the attribute does not resolve to a reference, resourceId stays 0, and e() cannot
        // load a drawable for it.
        ctx.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);

        return typedValue.resourceId;
    }

    public static Drawable e(Context ctx) {
        return ContextCompat.getDrawable(ctx, d(ctx));
    }

    public static int f(Context ctx) {
        // This is the current display width in pixels, so it changes with orientation.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
}

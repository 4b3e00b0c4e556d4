package com.fenberia.callforwarder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.a.a.b_2;
import android.text.InputType;

import com.afollestad.materialdialogs.f;
import com.fenberia.callforwarder.R;

/**
 * Each method returns a builder rather than a shown dialog, so callers can attach callbacks before
 * displaying it.
 */
public class DialogFactory {

    /**
     * Every f.a_2 builder in this class starts here, with the bold and regular condensed Roboto
     * faces passed to it.
     */
    private static f.a_2 baseDialogBuilder(Context context) {
        Typeface tfb = b_2.a(context, R.font.roboto_condensed_bold);
        Typeface tfn = b_2.a(context, R.font.roboto_condensed_regular);
        return new f.a_2(context).a(tfb, tfn);
    }

    /**
     * Resolves both resource ids and delegates to createYesNoDialog, so this dialog also gets the
     * yes and no buttons.
     */
    public static f.a_2 createMessageDialog(Context context, int titleId, int messageId) {
        String title = context.getString(titleId);
        String message = context.getString(messageId);
        return createYesNoDialog(context, title, message);
    }

    /**
     * Not based on baseDialogBuilder. The fonts loaded here are not passed to the builder.
     */
    public static com.b.a.a.b_2.a_2 createAboutDialog(Context context, String title, String message) {
        Typeface tfb = b_2.a(context, R.font.roboto_condensed_bold);
        Typeface tfn = b_2.a(context, R.font.roboto_condensed_regular);
        com.b.a.a.b_2.a_2 aboutDialog = new com.b.a.a.b_2.a_2(context)
            .a(title)
            .b(message)
            .a(Integer.valueOf(R.drawable.about_bg))
            .a(R.string.btn_ok)
            .a(Boolean.valueOf(false));
        return aboutDialog;
    }

    public static f.a_2 createYesNoDialog(Context context, String title, String message) {
        return baseDialogBuilder(context)
                .b().a(false)
                .a(title)
                .b(message)
                .b(R.string.btn_yes)
                .c(R.string.btn_no);
    }

    /**
     * Offers only the go-to-settings and exit-app button texts. The caller decides what each one
     * does.
     */
    public static f.a_2 createPermissionDeniedDialog(Context context, String message) {
        return baseDialogBuilder(context).b()
                .a(false)
                .a(R.string.msg_permission_exp_not_granted_title)
                .b(message)
                .c(R.string.btn_go_to_settings)
                .b(R.string.btn_exit_app);
    }

    public static f.a_2 createPermissionInfoDialog(Context context, String message) {
        return baseDialogBuilder(context).b()
                .a(R.string.msg_permission_exp_title)
                .a(false)
                .b(true)
                .b(message)
                .b(R.string.btn_ok);

    }

    /**
     * Tour text uses condensed bold and italic faces, with colors taken from the hint_* resources.
     */
    public static c.a.a.a.b_2.b_3 createTourBuilder(Activity parentActivity) {
        Typeface tfb = b_2.a(parentActivity, R.font.roboto_condensed_bold);
        Typeface tfi = b_2.a(parentActivity, R.font.roboto_condensed_italic);

        return (c.a.a.a.b_2.b_3) new c.a.a.a.b_2.b_3(parentActivity)
            .a(tfb, Typeface.NORMAL)
            .b(tfi, Typeface.NORMAL)
            .f(parentActivity.getResources().getColor(R.color.hint_bg))
            .e(parentActivity.getResources().getColor(R.color.hint_text_secondary))
            .c(parentActivity.getResources().getColor(R.color.hint_text_primary));
    }

    /**
     * Input is restricted to TYPE_CLASS_NUMBER. The input callback is empty, so entering a value
     * triggers nothing here.
     */
    public static f.a_2 createVerifyInputDialog(Context context, String title, String message) {
        return baseDialogBuilder(context).b()
            .a(title)
            .a(false)
            .b(false)
            .d(InputType.TYPE_CLASS_NUMBER)
            .a(4, 4)
            .a(R.string.dialog_verify_input_hint, R.string.dialog_verify_input_default,
                new f.d() {
                        @Override
                        public void a(f dialog, CharSequence input) {
                        }
                    }
            )
            .b(message)
            .c(R.string.btn_cancel)
            .b(R.string.btn_ok);
    }

    /**
     * Only a cancel button text is supplied.
     */
    public static f.a_2 createProgressDialog(Context context, String title, String message) {
        return baseDialogBuilder(context).b()
            .a(title)
            .b(true)
            .a(false)
            .b(message)
            .a(true, 100)
            .c(R.string.btn_cancel);
    }
}

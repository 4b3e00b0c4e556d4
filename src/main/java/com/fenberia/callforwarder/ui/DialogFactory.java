/*
 * Builds preconfigured dialog and tour-prompt builders and returns them unshown, so callers can
 * still add listeners or change them before building. Every MaterialDialog builder here starts
 * from baseDialogBuilder, so all of them share the condensed Roboto faces, a default-sized icon
 * and cancelable(false). The about dialog uses MaterialStyledDialog instead, and createTourBuilder
 * configures a MaterialTapTargetPrompt with the bold and italic faces and the hint colours.
 */
package com.fenberia.callforwarder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.fenberia.callforwarder.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class DialogFactory {

    /**
     * Every MaterialDialog.Builder in this class starts here, with the bold and regular condensed Roboto
     * faces passed to it.
     */
    private static MaterialDialog.Builder baseDialogBuilder(Context context) {
        Typeface tfb = ResourcesCompat.getFont(context, R.font.roboto_condensed_bold);
        Typeface tfn = ResourcesCompat.getFont(context, R.font.roboto_condensed_regular);
        // typeface takes the bold face first, for title and buttons, and the regular face second,
        // for the content text.
        return new MaterialDialog.Builder(context).typeface(tfb, tfn);
    }

    /**
     * Resolves both string ids and delegates to createYesNoDialog, so the result carries Yes and
     * No buttons rather than a single OK.
     */
    public static MaterialDialog.Builder createMessageDialog(Context context, int titleId, int messageId) {
        String title = context.getString(titleId);
        String message = context.getString(messageId);
        return createYesNoDialog(context, title, message);
    }

    /**
     * Not based on baseDialogBuilder.
     */
    public static MaterialStyledDialog.Builder createAboutDialog(Context context, String title, String message) {
        // setCancelable(false) leaves the OK button as the way to close it; the header image comes
        // from the about_bg drawable.
        return new MaterialStyledDialog.Builder(context)
            .setTitle(title)
            .setDescription(message)
            .setHeaderDrawable(R.drawable.about_bg)
            .setPositiveText(R.string.btn_ok)
            .setCancelable(false);
    }

    public static MaterialDialog.Builder createYesNoDialog(Context context, String title, String message) {
        return baseDialogBuilder(context)
                .limitIconToDefaultSize().cancelable(false)
                .title(title)
                .content(message)
                .positiveText(R.string.btn_yes)
                .negativeText(R.string.btn_no);
    }

    public static MaterialDialog.Builder createPermissionDeniedDialog(Context context, String message) {
        // The buttons are placed against the usual roles: the negative button is "go to settings"
        // and the positive one exits, so a settings handler belongs on the negative callback.
        return baseDialogBuilder(context).limitIconToDefaultSize()
                .cancelable(false)
                .title(R.string.msg_permission_exp_not_granted_title)
                .content(message)
                .negativeText(R.string.btn_go_to_settings)
                .positiveText(R.string.btn_exit_app);
    }

    public static MaterialDialog.Builder createPermissionInfoDialog(Context context, String message) {
        // autoDismiss(true) closes the dialog as soon as OK is pressed, with no callback needed.
        return baseDialogBuilder(context).limitIconToDefaultSize()
                .title(R.string.msg_permission_exp_title)
                .cancelable(false)
                .autoDismiss(true)
                .content(message)
                .positiveText(R.string.btn_ok);

    }

    public static MaterialTapTargetPrompt.Builder createTourBuilder(Activity parentActivity) {
        // Secondary text uses the italic face rather than the regular one used in
        // baseDialogBuilder.
        Typeface tfb = ResourcesCompat.getFont(parentActivity, R.font.roboto_condensed_bold);
        Typeface tfi = ResourcesCompat.getFont(parentActivity, R.font.roboto_condensed_italic);

        return new MaterialTapTargetPrompt.Builder(parentActivity)
            .setPrimaryTextTypeface(tfb, Typeface.NORMAL)
            .setSecondaryTextTypeface(tfi, Typeface.NORMAL)
            .setBackgroundColour(parentActivity.getResources().getColor(R.color.hint_bg))
            .setSecondaryTextColour(parentActivity.getResources().getColor(R.color.hint_text_secondary))
            .setPrimaryTextColour(parentActivity.getResources().getColor(R.color.hint_text_primary));
    }

    public static MaterialDialog.Builder createVerifyInputDialog(Context context, String title, String message) {
        // autoDismiss(false) keeps the dialog open after either button is pressed, so the code
        // that handles a button must dismiss it itself; inputRange(4, 4) requires exactly four
        // characters, and TYPE_CLASS_NUMBER brings up a numeric keyboard.
        return baseDialogBuilder(context).limitIconToDefaultSize()
            .title(title)
            .cancelable(false)
            .autoDismiss(false)
            .inputType(InputType.TYPE_CLASS_NUMBER)
            .inputRange(4, 4)
            .input(R.string.dialog_verify_input_hint, R.string.dialog_verify_input_default,
                new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                        }
                    }
            )
            .content(message)
            .negativeText(R.string.btn_cancel)
            .positiveText(R.string.btn_ok);
    }

    public static MaterialDialog.Builder createProgressDialog(Context context, String title, String message) {
        // progress(true, 100) makes the bar indeterminate, so the maximum of 100 is never shown as
        // progress; Cancel is the only button and autoDismiss closes the dialog when it is
        // pressed.
        return baseDialogBuilder(context).limitIconToDefaultSize()
            .title(title)
            .autoDismiss(true)
            .cancelable(false)
            .content(message)
            .progress(true, 100)
            .negativeText(R.string.btn_cancel);
    }
}

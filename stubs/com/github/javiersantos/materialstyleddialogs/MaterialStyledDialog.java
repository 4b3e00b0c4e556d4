/*
 * Builds and shows a plain Android Dialog with an optional header image, a bold title, a
 * description and one button that only dismisses it. The Builder collects the settings, and show()
 * lays them out in a vertical LinearLayout with 16dp padding before returning a wrapper whose
 * dismiss() closes the dialog.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the not-served MaterialStyledDialogs library: a small working replacement on
 * android.app.Dialog (header image, title, description and one button that dismisses). Only the
 * members this app calls.
 */
public class MaterialStyledDialog {

    private final Dialog dialog;

    private MaterialStyledDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private Integer headerDrawable;
        private int positiveText = android.R.string.ok;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderDrawable(Integer drawableRes) {
            this.headerDrawable = drawableRes;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable == null || cancelable;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialStyledDialog show() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            ImageView header = new ImageView(context);
            if (headerDrawable != null) {
                header.setImageResource(headerDrawable);
            }
            header.setAdjustViewBounds(true);
            header.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(padding, padding, padding, 0);
            root.addView(titleView);

            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setPadding(padding, padding / 2, padding, padding);
            root.addView(descriptionView);

            Button positiveButton = new Button(context);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(v -> dialog.dismiss());
            root.addView(positiveButton);

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.show();

            return new MaterialStyledDialog(dialog);
        }
    }
}

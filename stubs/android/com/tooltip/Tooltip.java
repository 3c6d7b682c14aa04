/*
 * Builds a non-focusable PopupWindow around one TextView with the Builder's text, colours and
 * density-scaled padding; show places it beside the anchor and dismiss closes it.
 */
package com.tooltip;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Stand-in for the android-tooltip library's Tooltip (no registry serves it): a PopupWindow with a TextView beside the anchor. */
public class Tooltip {
    private final View anchor;
    private final int gravity;
    private final PopupWindow popup;

    private Tooltip(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        TextView text = new TextView(anchor.getContext());
        text.setText(b.text);
        text.setTextColor(b.textColor);
        text.setBackgroundColor(b.backgroundColor);
        int pad = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /** Below the anchor for Gravity.BOTTOM, above it otherwise. */
    public void show() {
        if (popup.isShowing() || anchor.getWindowToken() == null) return;
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOff = gravity == Gravity.BOTTOM ? 0 : -(anchor.getHeight() + content.getMeasuredHeight());
        popup.showAsDropDown(anchor, 0, yOff);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text;
        private int backgroundColor = 0xFF333333;
        private int textColor = 0xFFFFFFFF;
        private int gravity = Gravity.BOTTOM;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}

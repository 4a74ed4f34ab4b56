// Stand-in for android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip; no registry here
// serves it): a popup window holding the given content view next to its anchor, with only the
// builder options the app sets.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {

    private final PopupWindow popupWindow;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        int width = builder.maxWidth > 0 ? (int) builder.maxWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(builder.contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        // Touches outside close the popup only when asked; inside touches close it after they are handled.
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popupWindow.setFocusable(builder.dismissOnOutsideTouch);
        if (!builder.animated) {
            popupWindow.setAnimationStyle(0);
        }
        if (builder.dismissOnInsideTouch) {
            builder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Shows the popup below the anchor (or above it for Gravity.TOP). */
    public void show() {
        if (gravity == Gravity.TOP) {
            popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight(), Gravity.TOP);
        } else {
            popupWindow.showAsDropDown(anchorView);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public static class Builder {
        private View anchorView;
        private View contentView;
        private int backgroundColor;
        private float maxWidth;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean animated;

        public Builder(Context context) {
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /** The view to show; textId names its text view (unused here: the view is shown whole). */
        public Builder contentView(View contentView, int textId) {
            this.contentView = contentView;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder maxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

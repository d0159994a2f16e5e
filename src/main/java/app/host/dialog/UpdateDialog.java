/*
 * Wraps an AlertDialog: the caller fills a Builder with texts, a cancelable flag and two
 * callbacks, and build returns a dialog whose buttons and cancel call them. Fields are public and
 * set directly, except the two that have setters.
 */
package app.host.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The update offer. Confirm goes to the confirm callback; the cancel button or a cancel by back
 * press goes to the defer callback, so the caller's flow goes on.
 */
public class UpdateDialog {
    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface DeferCallback {
        void onDeferred();
    }

    public static class Builder {
        public final Context context;
        public String title;
        public String message;
        public boolean cancelable;
        public String negativeText;
        public String positiveText;
        public DeferCallback deferCallback;
        public ConfirmCallback confirmCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setDeferCallback(DeferCallback callback) {
            this.deferCallback = callback;
            return this;
        }

        /**
         * The listeners read the callback fields when clicked, not when build runs, so a callback
         * set after build still takes effect. With cancelable false, back does not cancel the
         * dialog, and deferring is left to the negative button.
         */
        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, (dialog, which) -> confirmCallback.onConfirm())
                    .setNegativeButton(negativeText, (dialog, which) -> deferCallback.onDeferred())
                    .setOnCancelListener(dialog -> deferCallback.onDeferred())
                    .create();
        }
    }
}

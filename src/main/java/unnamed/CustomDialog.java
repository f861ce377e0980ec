/*
 * Builds a modal message dialog with an OK and a Cancel text button from a fixed layout. The
 * private constructor inflates the layout and looks up the three views, so only Builder creates
 * instances. Builder sets any non-empty texts and wires both buttons to dismiss the dialog and
 * then call the DialogCallbacks. show() is build() followed by showing the result.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.settings.permissions.PermissionsManager;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

    TextView messageView;
    TextView okButton;
    TextView cancelButton;

    private CustomDialog(Context context) {
        super(context, R.style.custom_dlg);
        setContentView(R.layout.map_custom_dialog);
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        messageView = (TextView) findViewById(R.id.message);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);

        // Neither an outside touch nor back closes it, so the two buttons are how the user leaves
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Builder 类用于构建自定义对话框
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private PermissionsManager.DialogCallbacks callback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置对话框消息
         *
         * @param message 消息内容
         * @return Builder 实例，支持链式调用
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置确定按钮文本
         *
         * @param positiveText 确定按钮文本
         * @return Builder 实例，支持链式调用
         */
        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /**
         * 设置取消按钮文本
         *
         * @param negativeText 取消按钮文本
         * @return Builder 实例，支持链式调用
         */
        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * 设置按钮点击回调
         *
         * @param callback 按钮点击回调接口
         * @return Builder 实例，支持链式调用
         */
        public Builder setCallback(PermissionsManager.DialogCallbacks callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 构建自定义对话框
         *
         * @return 自定义对话框实例
         */
        public CustomDialog build() {
            final CustomDialog dialog = new CustomDialog(context);
            // Null or empty strings leave the layout's default texts in place.
            if (message != null && message.length() > 0) {
                dialog.messageView.setText(message);
            }
            if (positiveText != null && positiveText.length() > 0) {
                dialog.okButton.setText(positiveText);
            }
            if (negativeText != null && negativeText.length() > 0) {
                dialog.cancelButton.setText(negativeText);
            }
            // Dismisses before calling back. The callback field is read from the builder at click
            // time, so a setCallback made after build still applies. With no callback, a tap only
            // closes the dialog.
            dialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onPositiveClick();
                    }
                }
            });
            dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onNegativeClick();
                    }
                }
            });
            return dialog;
        }

        /**
         * 构建并显示自定义对话框
         *
         * @return 自定义对话框实例
         */
        public CustomDialog show() {
            final CustomDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Shows a confirm/cancel dialog with a message and button labels from the caller, and passes each
 * button tap to a DialogListener. The Dialog is created once and reused on later calls, with a
 * newly inflated content view each time, and dismissDialog hides it. On its first show the
 * instance also installs itself as the process-wide default uncaught exception handler. It prints
 * each uncaught exception's stack trace and then passes the exception to the handler that was the
 * default before.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

/**
 * 自定义dialog
 *
 */
public class CustomDialog2 implements Thread.UncaughtExceptionHandler {

    private Dialog dialog;

    /**
     * Handler that was the default before this one was installed; uncaught exceptions go on to it.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    private boolean handlerInstalled;

    public void showDialog(final Context context, final DialogListener listener, String message,String postName, String navName) {
        // The dialog is built on the first call with the context given then, and later calls reuse
        // it, so that first context stays the dialog's owner.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.custom_dlg);
        }
        View view = View.inflate(context, R.layout.map_custom_dialog, null);
        TextView tv_message = (TextView) view.findViewById(R.id.message);
        TextView tv_ok = (TextView) view.findViewById(R.id.dialog_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        tv_message.setText(message);
        tv_ok.setText(postName);
        tv_cancel.setText(navName);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Because the dialog is reused it may already be showing, and then only its content is
        // replaced.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The handler is installed once per instance, so later shows leave the default handler
        // alone.
        if (!handlerInstalled) {
            handlerInstalled = true;
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // An earlier CustomDialog2 is skipped, so old dialogs are not kept alive in a chain.
            previousHandler = current instanceof CustomDialog2 ? ((CustomDialog2) current).previousHandler : current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void dismissDialog() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}

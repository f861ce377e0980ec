package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixravik.map.R;
import com.ixravik.settings.guide.GuiWebView;

/**
 * The footprint guide page in a dialog: the guide's web page and a button to close it.
 */
public class GuideWebViewDialog {

    private Dialog dialog;

    /**
     * @param identity handed to the page (see {@link GuiWebView#identity})
     */
    public void show(Activity activity, final GuideWebViewListener listener, int identity) {
        dialog = new Dialog(activity, R.style.custom_dlg);
        dialog.setContentView(R.layout.map_track_guide_web_dialog);
        GuiWebView webView = (GuiWebView) dialog.findViewById(R.id.guide_webview);
        webView.setIdentity(identity);
        webView.setupWebView(false, true, activity);
        webView.loadGuide();
        dialog.findViewById(R.id.guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface GuideWebViewListener {
        void onConfirm();
    }
}

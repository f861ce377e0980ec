package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixravik.map.R;

/**
 * The footprint guide, shown once on the map: it tells what the footprint button does and offers
 * the guide page ({@link GuideWebViewDialog}).
 */
public class GuideDialog {

    private Dialog dialog;

    public void show(Activity activity, final GuideListener listener) {
        dialog = new Dialog(activity, R.style.custom_dlg);
        dialog.setContentView(R.layout.map_track_guide_dialog);
        dialog.findViewById(R.id.guide_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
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

    public interface GuideListener {
        void onCancel();

        void onConfirm();
    }
}

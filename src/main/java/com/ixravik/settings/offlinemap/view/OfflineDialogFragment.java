/*
 * A DialogFragment that shows a confirm dialog built from the shared map_custom_dialog layout and
 * reports button presses to an optional DialogClickListener. newInstance puts the texts into the
 * fragment arguments, and onCreateDialog reads the message and positive label back.
 * setClickListener may be called at any time before a button is pressed.
 */
package com.ixravik.settings.offlinemap.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

public class OfflineDialogFragment extends DialogFragment {
    private DialogClickListener mClickListener = null;

    public interface DialogClickListener {

        /* 点击确认按钮 */
        void onPositiveClick();

        /* 点击取消按钮 */
        void onNegativeClick();
    }

    /**
     * The texts go into the arguments Bundle rather than fields; the framework keeps this Bundle
     * when it recreates the fragment.
     */
    public static OfflineDialogFragment newInstance(String title, String msg, String positive) {

        OfflineDialogFragment frag = new OfflineDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("positive", positive);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String message = getArguments().getString("message");
        String positive = getArguments().getString("positive");
        // Returns a plain Dialog with the custom style instead of a built-in alert, so the
        // inflated layout supplies all of the look.
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_dlg);
        View layout = View.inflate(getContext(), R.layout.map_custom_dialog, null);

        TextView messageTV = (TextView) layout.findViewById(R.id.message);
        TextView positiveTV = (TextView) layout.findViewById(R.id.dialog_ok);
        TextView negativeTV = (TextView) layout.findViewById(R.id.dialog_cancel);

        messageTV.setText(message);
        // Only the positive label is set; the cancel button keeps the text from the layout.
        positiveTV.setText(positive);

        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog first, then calls the listener if one is set;
                // with no listener set it only closes.
                dialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onPositiveClick();
                }
            }
        });
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mClickListener != null) {
                    mClickListener.onNegativeClick();
                }
            }
        });
        // Touching outside also closes the dialog, and that path calls neither listener method.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
    
    public void setClickListener(DialogClickListener listener) {
        mClickListener = listener;
    }
}

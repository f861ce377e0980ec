/*
 * Builds a custom-styled confirmation dialog from string resource IDs passed as fragment
 * arguments, with an OK label and an optional cancel label. The four-argument factory keeps one
 * shared instance in a static field, which getInstance returns, and dismisses any earlier one that
 * is still attached. The three-argument factory creates a separate instance with no negative
 * label. onCreateDialog reads the arguments and inflates the layout. It wires both buttons to
 * dismiss first and then notify the listener set through setClickListener.
 */
package com.ixravik.map.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;

public class AlertDialogFragment extends DialogFragment {
	/**
	 * Holds the most recent dialog built by the four-argument factory; the three-argument factory
	 * never assigns it, so getInstance does not return those dialogs.
	 */
	private  static AlertDialogFragment frag;
	private OnDialogButtonListener mClickListener = null;

	public static AlertDialogFragment getInstance(){
		return frag;
	}

	/**
	 * The old instance is dismissed before being replaced, so this factory keeps at most one
	 * attached dialog. dismissAllowingStateLoss lets the call run even after the host activity has
	 * saved its state.
	 */
	public static AlertDialogFragment newInstance(int titleId, int messageId, int  positiveLabelId, int negativeLabelId) {
		if(frag!=null){
			if(frag.isAdded()){
				frag.dismissAllowingStateLoss();
			}
			frag = null;
		}
		frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleId);
		args.putInt("message", messageId);
		args.putInt("positive", positiveLabelId);
		args.putInt("negative", negativeLabelId);
		frag.setArguments(args);
		return frag;
	}


	public static AlertDialogFragment newInstance(int titleId, int messageId, int  positiveLabelId) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleId);
		args.putInt("message", messageId);
		args.putInt("positive", positiveLabelId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		int positive = getArguments().getInt("positive");
		// With the three-argument factory there is no "negative" key, so getInt yields 0 and the
		// cancel button is hidden below.
		int negative = getArguments().getInt("negative");
		final Dialog dialog = new Dialog(getActivity(), R.style.custom_dlg);

	    View vg = View.inflate(getContext(), R.layout.map_custom_dialog, null);
		TextView messageTxt = (TextView)vg.findViewById(R.id.message);
		TextView okTxt = (TextView)vg.findViewById(R.id.dialog_ok);
		TextView cancelTxt= (TextView)vg.findViewById(R.id.dialog_cancel);
		messageTxt.setText(message);
		okTxt.setText(positive);
		if(negative ==0){
			cancelTxt.setVisibility(View.GONE);
		}else{
			cancelTxt.setVisibility(View.VISIBLE);
			cancelTxt.setText(negative);
		}
		// Each button dismisses the dialog before calling back, so the listener runs with the
		// dialog already closing; with no listener set, a click only dismisses.
		okTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(mClickListener !=null){
					mClickListener.onPositiveClick();
				}
			}
		});
		cancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(mClickListener !=null){
					mClickListener.onNegativeClick();
				}
			}
		});

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(vg,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
	}

	public void setClickListener(OnDialogButtonListener listener) {
		this.mClickListener = listener;
	}

	public interface OnDialogButtonListener{
		public void onPositiveClick();
		public void onNegativeClick();
	}
}

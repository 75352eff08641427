/*
 * Builds a confirm dialog from the fragment's arguments: the "message" text, an optional title
 * with its divider, and OK and Cancel buttons. Both buttons dismiss the dialog, and OK then calls
 * the OnClickOk callback registered through setOnClickOk. When an "ok" key is present, the button
 * labels are replaced from "ok" and "cancel". Cancelling is turned off in onCreateView, so the
 * dialog only closes through one of its buttons.
 */
package com.data.wtfclientproject.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.wtfclientproject.R;

@SuppressLint("InflateParams")
public class AlertWithTitleFragment extends DialogFragment {

	Dialog dialog;
	/**
	 * May be null, in which case OK only dismisses the dialog.
	 */
	OnClickOk mOnClickOk;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);

		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_dialog_with_title, null);
		TextView t = (TextView) layout.findViewById(R.id.message);
		String message = getArguments().getString("message");
		t.setText(message);
		dialog.setContentView(layout);
		if (getArguments().containsKey("title")) {
			String text = getArguments().getString("title");
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(text);
			title.setVisibility(View.VISIBLE);
			View view = layout.findViewById(R.id.view);
			view.setVisibility(View.VISIBLE);
		}
		TextView btn = (TextView) layout.findViewById(R.id.ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the callback runs after the dialog has been
				// told to close.
				dialog.dismiss();
				// The listener is lost when the fragment is recreated
				if (mOnClickOk != null) {
					mOnClickOk.onClickOk();
				}
			}
		});
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only "ok" is checked, so both keys should be passed together; a missing "cancel" makes
		// getString return null and leaves the Cancel label empty.
		if (getArguments().containsKey("ok")) {
			btn.setText(getArguments().getString("ok"));
			cancel.setText(getArguments().getString("cancel"));
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Blocks the back key and touches outside the dialog.
		setCancelable(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public interface OnClickOk {
		void onClickOk();
	}

	/**
	 * Replaces any earlier callback; passing null makes OK only dismiss the dialog.
	 */
	public void setOnClickOk(OnClickOk onClickOk) {
		mOnClickOk = onClickOk;

	}
}

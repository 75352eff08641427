/*
 * Builds a dialog from the fragment's arguments: the "message" text, plus a title and its divider
 * view when a "title" key is present, and one OK button that dismisses it. onCreateView turns off
 * cancelling before the base class creates the view, so the OK button is the only way to close the
 * dialog. Arguments must be set before the dialog is shown.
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
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Kept in a field so the OK button's listener can dismiss the same dialog it belongs to.
	 */
	Dialog dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);

		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_dialog, null);
		// The title and divider are shown only when the key exists; otherwise they keep the
		// visibility set in the layout.
		if (getArguments().containsKey("title")) {
			String text = getArguments().getString("title");
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(text);
			title.setVisibility(View.VISIBLE);
			View view = layout.findViewById(R.id.view);
			view.setVisibility(View.VISIBLE);
		}
		TextView t = (TextView) layout.findViewById(R.id.message);
		String message = getArguments().getString("message");
		t.setText(message);
		dialog.setContentView(layout);
		TextView btn = (TextView) layout.findViewById(R.id.ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With cancelling off, neither the back key nor a touch outside dismisses the dialog.
		setCancelable(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}

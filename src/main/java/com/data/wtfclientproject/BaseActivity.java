package com.data.wtfclientproject;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * Common superclass of the screens that talk to the server: shows and hides the progress dialog.
 */
public class BaseActivity extends FragmentActivity
{
	private Dialog	mProgressDialog;

	public void showProgressDialog(String message)
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new Dialog(this, R.style.CustamDialogProgress);
			mProgressDialog.setContentView(R.layout.dialog_progress);
			mProgressDialog.setCancelable(false);
		}
		((TextView) mProgressDialog.findViewById(R.id.progress_text)).setText(message);
		mProgressDialog.show();
	}

	public void hideProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
}

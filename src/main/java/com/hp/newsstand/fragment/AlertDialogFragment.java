/*
 * Alert dialog fragment built either from a Bundle of resource IDs or, without arguments, from a
 * plain message with one OK button. newInstance removes any earlier fragment tagged DIALOG and
 * stores the activity and the click listener; the default listener only dismisses. Both show
 * overrides commit with state loss allowed, so showing after the activity has saved its state does
 * not throw.
 */
package com.hp.newsstand.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {

	public static final String INT_NEUTRAL_RES = "int_neutral_res";
	public static final String INT_POSITIVE_RES = "int_positive_res";
	public static final String INT_NEGATIVE_RES = "int_negative_res";
	public static final String STR_ARRAY_MESSAGE_ARGS = "str_message_args";
	public static final String INT_TITLE_RES = "int_title_res";
	public static final String INT_MESSAGE_ID = "str_message";
	public static final String DIALOG = "dialog";

	/**
	 * Default handler, replaced by setOnClickListener; every button in both kinds of dialog uses
	 * it.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	Activity mActivity;
	DialogInterface.OnDismissListener mDismissListener;
	String message;

	public AlertDialogFragment() {
		super();
	}

	private static AlertDialogFragment newInstance(Activity act) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setCancelable(true);
		// The removal is committed at once, separately from showing, with state loss allowed.
		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		Fragment prev = act.getFragmentManager().findFragmentByTag(DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}

		fragment.mActivity = act;
		ft.commitAllowingStateLoss();
		return fragment;

	}

	public static AlertDialogFragment newInstance(Activity act, Bundle args,
			DialogInterface.OnClickListener listener) {
		AlertDialogFragment frag = newInstance(act);
		frag.setOnClickListener(listener);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A missing Bundle picks the message-only dialog; any Bundle, even an empty one, picks the
		// resource-driven one.
		return args == null ? defaultDialog() : dialogWithArguments(args);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDismissListener != null) {
			mDismissListener.onDismiss(dialog);
		}
		// The custom listener runs before the framework cleanup in super.onDismiss.
		super.onDismiss(dialog);
	}

	public Dialog defaultDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable(false);
		builder.setMessage(message).setNeutralButton(android.R.string.ok,
				listener);
		return builder.create();
	}

	private Dialog dialogWithArguments(Bundle bundle) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		// Optional resources default to -1 and are added only when positive, so a missing title or
		// button is simply left out. For example, a Bundle with only INT_POSITIVE_RES and
		// INT_MESSAGE_ID gives an untitled dialog with a single button.
		final int neutralBtnRes = bundle.getInt(INT_NEUTRAL_RES, -1);
		final int positiveBtnRes = bundle.getInt(INT_POSITIVE_RES, -1);
		final int negativeBtnRes = bundle.getInt(INT_NEGATIVE_RES, -1);
		final int titleRes = bundle.getInt(INT_TITLE_RES, -1);
		// The message ID has no fallback: when it is absent it reads as 0 and getString fails, so
		// callers must set it. The string array fills the format placeholders in that message.
		final int messageResId = bundle.getInt(INT_MESSAGE_ID);
		final String[] args = bundle.getStringArray(STR_ARRAY_MESSAGE_ARGS);
		final String messageText = getString(messageResId, (Object[]) args);

		builder.setMessage(messageText);

		if (titleRes > 0)
			builder.setTitle(titleRes);

		if (positiveBtnRes > 0)
			builder.setPositiveButton(positiveBtnRes, listener);

		if (neutralBtnRes > 0)
			builder.setNeutralButton(neutralBtnRes, listener);

		if (negativeBtnRes > 0)
			builder.setNegativeButton(negativeBtnRes, listener);

		return builder.create();
	}

	/**
	 * Set the listener for handle the user click
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the listener to be called when the dialog is dismissed
	 */
	public void setOnDismissListener(
			DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		show(ft, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {

		transaction.add(this, tag);
		return transaction.commitAllowingStateLoss();
	}

}

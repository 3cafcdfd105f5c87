/*
 * Single-choice dialog for picking a delivery time. newInstance stores the activity, the
 * preselected row and a DeliveryTimeDialogListener. The listener supplies the adapter and receives
 * row taps, Cancel, OK and dismissal, and onCreateDialog wires all of these into one AlertDialog.
 * The listener is required: a null one fails when the dialog is built or dismissed.
 */
package com.hp.newsstand.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.hp.newsstand.R;
import com.hp.newsstand.adapter.DeliveryTimeAdapter;
import com.hp.newsstand.util.NSUtil;

public class DeliveryTimeFragmentDialog extends DialogFragment {

	int checkedItem;
	DeliveryTimeDialogListener listener;
	FragmentActivity activity;

	public static DeliveryTimeFragmentDialog newInstance(
			FragmentActivity activity, int checkedItem,
			DeliveryTimeDialogListener listener) {

		DeliveryTimeFragmentDialog fragment = new DeliveryTimeFragmentDialog();
		fragment.activity = activity;
		fragment.checkedItem = checkedItem;
		fragment.listener = listener;
		fragment.setCancelable(true);

		// Clears any fragment tagged AlertDialogFragment.DIALOG from the activity's framework
		// FragmentManager and records that removal on the back stack.
		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		Fragment prev = activity.getFragmentManager().findFragmentByTag(
				AlertDialogFragment.DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);
		ft.commit();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.DeliveryTimeDialog);

		builder.setCancelable(false)
				.setCustomTitle(
						getActivity().getLayoutInflater().inflate(
								R.layout.delivery_time_dialog_header, null))
				.setSingleChoiceItems(listener.getAdapter(), checkedItem,
						listener)
				.setNeutralButton(android.R.string.cancel, listener)
				.setPositiveButton(android.R.string.ok, listener);

		return builder.create();
	}

	public static abstract class DeliveryTimeDialogListener implements
			DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

		protected abstract void onSelectItem(int position);

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Buttons arrive as negative constants and rows as their index, so which picks the
			// branch: Cancel is BUTTON_NEUTRAL, OK is BUTTON_POSITIVE, and tapping the third row
			// passes 2 to onSelectItem.
			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				onClickCancel(dialog);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				onClickPositiveButton(dialog);
				break;
			default:
				onSelectItem(which);
				break;
			}
		}

		public abstract void onClickCancel(DialogInterface dialog);

		public abstract void onClickPositiveButton(DialogInterface dialog);

		abstract protected DeliveryTimeAdapter getAdapter();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onDismiss(dialog);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundResource(R.color.transparent);
		// button1 is the positive OK button, which gets the red background selector.
		view.findViewById(android.R.id.button1).setBackgroundResource(
				R.drawable.btn_red_selector);
		NSUtil.applyFont(view);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DeliveryTimeDialog);
	}

}

/*
 * Shows a spinner over the caller's list, preselected at the caller's position, and reports
 * through a listener: OK passes the spinner's current position to ready, Cancel calls cancelled,
 * and either one then dismisses the dialog. The dialog saves nothing itself; the caller decides
 * what a position means.
 */
package com.calvitra.piniondeskclock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Lets the user pick a time zone from a spinner and reports the chosen position.
 */
public class GMTDialog extends Dialog {

    public interface DialogListener {
	void ready(int position);

	void cancelled();
    }

    private final List<String> mItems;
    private final int mSelected;
    private final DialogListener mListener;

    public GMTDialog(Context context, List<String> items, int selected,
	   DialogListener listener) {
	super(context);
	mItems = items;
	mSelected = selected;
	mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_spinner);

	final Spinner spinner = (Spinner) findViewById(R.id.dialog_spinner);
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
	   android.R.layout.simple_spinner_item, mItems);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter(adapter);
	// The position must index mItems; ScreensTest shows 12, the GMT entry of 25, when no zone was
	// saved.
	spinner.setSelection(mSelected);

	findViewById(R.id.dialogOK).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The position is read at the moment of the click, so only the last selection is reported.
		mListener.ready(spinner.getSelectedItemPosition());
		dismiss();
	    }
	});
	findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Cancel reports no position, so a selection moved before cancelling is dropped.
		mListener.cancelled();
		dismiss();
	    }
	});
    }
}

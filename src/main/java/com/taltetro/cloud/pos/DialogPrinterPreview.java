/*
 * Floating dialog that shows a supplied printer preview string in one TextView. It can be
 * dismissed by touching outside it.
 */
package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class DialogPrinterPreview extends Dialog {

	private String mPreviewContent;

	private TextView tvPrinterPreview;

	public DialogPrinterPreview(Context context,String preview) {
		super(context, R.style.DialogFloating);
		mPreviewContent = preview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the text are set up in onCreate, which runs when the dialog is first
		// shown, not when it is constructed.
		setContentView(R.layout.dialog_printer_preview);
		setCanceledOnTouchOutside(true);
		tvPrinterPreview = (TextView) findViewById(R.id.tvPrinterPreview);
		tvPrinterPreview.setText(mPreviewContent);
	}

}

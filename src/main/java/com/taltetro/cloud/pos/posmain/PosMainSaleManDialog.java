/*
 * Shows a floating dialog that lets the user pick one salesman from a list carried in a JSON
 * response, and hands the chosen Salesman to a callback. The constructor stores the response and
 * the listener. onCreate parses the response into matching name and object lists for the spinner,
 * and onStart wires the buttons. The spinner position recorded on selection is then used to index
 * the object list on confirm.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosMainSaleManDialog extends Dialog {
	private Spinner spOperator;
	private Context mContext;
	private OnSalemanSuccessListener listenner;
	private static final String TAG = PosMainSaleManDialog.class.getSimpleName();
	private JSONObject salesmanGetResponse = null;
	/**
	 * Spinner position of the current choice. It starts at 0, so the first entry is used if the
	 * selection never changes.
	 */
	private int chooseNo = 0;
	private Button btnCancel;
	private Button btnComfirm;
	private String[] salesmanNames;
	/**
	 * Parsed salesmen in array order, the same order as salesmanNames, so a spinner position
	 * indexes both.
	 */
	private List<Salesman> list = new ArrayList<Salesman>();

	public PosMainSaleManDialog(Context context, JSONObject salesmanResponse, OnSalemanSuccessListener listenner) {
		super(context, R.style.DialogFloating);
		setCanceledOnTouchOutside(false);
		mContext = context;
		salesmanGetResponse = salesmanResponse;
		this.listenner = listenner;
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posmain_saleman_dialog);
		spOperator = (Spinner) findViewById(R.id.spOperator);
		btnCancel = (Button) findViewById(R.id.buttonCancel);
		btnComfirm = (Button) findViewById(R.id.buttonComfirm);
		// Must run after the spinner is found, because showOperator sets its adapter.
		showOperator();
		spOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				chooseNo = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// Listeners are attached here, after onCreate has found the buttons, and each start
		// replaces the previous ones.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				onComfirm();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	private void onComfirm() {
		// Empty when no salesmen were parsed, or when parsing failed before the first one;
		// list.get(chooseNo) would throw in that case.
		if (list.size() == 0) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.nosaleman), 0);
			return;
		}
		if (listenner != null) {
			// The callback runs before dismiss, while the dialog is still showing.
			listenner.OnSalemanSuccessed(list.get(chooseNo));
		}
		dismiss();
	}

	private void showOperator() {
		String show = null;
		try {
			// SalesmanList is read as text and re-parsed as an array. For two entries,
			// salesmanNames and list each get two items in the same positions.
			show = salesmanGetResponse.getString("SalesmanList");
			JSONArray salesmanList = new JSONArray(show);
			salesmanNames = new String[salesmanList.length()];
			for (int i = 0; i < salesmanList.length(); i++) {
				JSONObject salesman = salesmanList.getJSONObject(i);
				Salesman salesmans = new Salesman();
				// Each entry needs Id, Code and Name; a missing one aborts the loop at that entry.
				salesmans.Id = salesman.getLong("Id");
				salesmans.Code = salesman.getString("Code");
				salesmans.Name = salesman.getString("Name");
				salesmanNames[i] = salesmans.Name;
				list.add(salesmans);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.adapter_spinner, salesmanNames);
			adapter.setDropDownViewResource(R.layout.adapter_spinner);
			spOperator.setAdapter(adapter);
		} catch (JSONException e) {
			// On failure the spinner gets no adapter, and entries parsed before the failure remain
			// in list.
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
		}
	}

	public interface OnSalemanSuccessListener {
		void OnSalemanSuccessed(Salesman salesman);
	}
}

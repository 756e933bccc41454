/*
 * Shows a full-screen dialog for creating a product. The user enters the barcode, name, purchase
 * and sale prices and picks a top-level category; the entry is checked, sent to the server and
 * saved locally. The four-argument constructor opens it for a prefilled CreatedItem (type 0), and
 * the two-argument one for a blank item (type 1). onCreate calls initView to fill the fields and
 * the category spinner. The OK button validates and starts addNewGoods, which builds the request
 * with itemCreate on a background thread, stores the returned item with insertCreatedItemToDb,
 * then reports through the Handler or a success dialog.
 */
package com.taltetro.cloud.pos.posmain.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltetro.cloud.GCD;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.CreatedItem;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 开档弹出界面
 */
public class PosAddSaleDialog extends Dialog implements View.OnClickListener {
	private Button onBtn, cancelBtn;
	private Context context;
	private int width;
	private EditText codeEd, nameEd, inPriceEd, outPriceEd;
	private Handler handle;
	private Spinner spType;
	private String[] CategoryNames;
	/**
	 * Filled in initView in the same order as CategoryNames, so a spinner position indexes the
	 * same Category.
	 */
	private final ArrayList<Category> mListCategories = new ArrayList<>();
	/**
	 * In type 0 this is the caller's object; itemCreate reads most request values from it, and the
	 * category spinner writes CategoryId into it.
	 */
	private CreatedItem createdItem;
	private int type = 0;// 0-开档 1-新增商品

	public PosAddSaleDialog(Context context, int width, CreatedItem createdItem,
							Handler handle) {
		super(context);
		this.context = context;
		this.width = width;
		this.createdItem = createdItem;
		this.handle = handle;
		this.type = 0;
	}

	public PosAddSaleDialog(Context context, Handler handle) {
		super(context);
		this.context = context;
		this.createdItem = new CreatedItem();
		this.handle = handle;
		this.type = 1;
	}
	/**
	 * Server-assigned Id of the last created item, 0 when the response lacks one; it is sent with
	 * message 12.
	 */
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_addsale);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));// 背景透明
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Matching the parent in both directions, over a transparent background, leaves the layout
		// itself to draw the visible dialog area.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initView();
	}

	public void initView() {
		codeEd = (EditText) findViewById(R.id.dialog_addsale_code_ed);
		nameEd = (EditText) findViewById(R.id.dialog_addsale_name_ed);
		outPriceEd = (EditText) findViewById(R.id.dialog_addsale_out_price_ed);
		inPriceEd = (EditText) findViewById(R.id.dialog_addsale_in_price_ed);
		onBtn = (Button) findViewById(R.id.dialog_addsale_ok_btn);
		cancelBtn = (Button) findViewById(R.id.dialog_addsale_cancel_btn);
		onBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		spType = (Spinner) findViewById(R.id.spType);

		mListCategories.clear();
		// A known item code prefills the code, name and sale price, and locks the code field so
		// the barcode can't be changed.
		if (!TextUtils.isEmpty(createdItem.ItemCode)) {
			codeEd.setText(createdItem.ItemCode);
			nameEd.setText(createdItem.ItemName);
			outPriceEd.setText(String.valueOf(createdItem.SalePrice));
			codeEd.setEnabled(false);
		}
		try {
			// Reads top-level categories from the local database, and the names array is sized
			// from the result.
			DbSQLite.queryTopCategories(mListCategories);
			CategoryNames = new String[mListCategories.size()];
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mListCategories.size(); i++) {
			CategoryNames[i] = mListCategories.get(i).Name;
		}
		ArrayAdapter<String> s = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, CategoryNames);
		s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(s);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only CategoryId is updated, so until a selection event fires, createdItem keeps
				// whatever CategoryId it already had.
				createdItem.CategoryId = mListCategories.get(arg2).Id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 自动获取焦点
		outPriceEd.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 100 ms after being posted. Focus goes to the sale price for items marked
				// isInCloudData, to the name when the code is already known, and otherwise to the
				// code.
				if (createdItem.isInCloudData) {
					outPriceEd.requestFocus();
				} else {
					if (!TextUtils.isEmpty(createdItem.ItemCode)) {
						nameEd.requestFocus();
					} else {
						codeEd.requestFocus();
					}
				}
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancelling dismisses the dialog and sends message 13 when a Handler was given.
			case R.id.dialog_addsale_cancel_btn:
				dismiss();
				if (handle != null) {
					handle.sendMessage(handle.obtainMessage(13));
				}
				break;
			case R.id.dialog_addsale_ok_btn:
				// Checks run in the order code, name, purchase price, sale price, and the first
				// empty one gets focus and an error and stops the save. Only the sale price is
				// checked for value: "0" or "-1" fails with the price error, while any non-empty
				// purchase price passes.
				if (codeEd.getText().toString().trim().equals("")) {
					codeEd.requestFocus();
					codeEd.setError(context.getResources().getString(
							R.string.PosAddSaleDialog_not_null));
					return;
				} else if (nameEd.getText().toString().trim().equals("")) {
					nameEd.requestFocus();
					nameEd.setError(context.getResources().getString(
							R.string.PosAddSaleDialog_not_null));
					return;
				} else if (inPriceEd.getText().toString().trim().equals("")) {
					inPriceEd.requestFocus();
					inPriceEd.setError(context.getResources().getString(
							R.string.PosAddSaleDialog_not_null));
					return;
				} else if (outPriceEd.getText().toString().trim().equals("")) {
					outPriceEd.requestFocus();
					outPriceEd.setError(context.getResources().getString(
							R.string.PosAddSaleDialog_not_null));
					return;
				} else if (ExtFunc.parseDouble(outPriceEd.getText().toString()
						.trim()) <= 0) {
					outPriceEd.requestFocus();
					outPriceEd.setError(context.getResources().getString(
							R.string.PosAddSaleDialog_price_errer));
					return;
				}
				// addNewGoods dismisses this progress bar after the local insert, or in its error
				// path.
				ProgressBarUtil.showBar(context,
						R.string.PosAddSaleDialog_add_item_loading);
				addNewGoods();
				break;
		}
	}

	/**
	 * 新增
	 */
	public void addNewGoods() {
		// The request runs on a new thread to keep the network call off the main thread; the
		// dialogs it opens go through GCD.dispatch_async_in_main_thread.
		Thread t = new Thread() {
			public void run() {
				try {
					JSONObject response = HttpHelper.RequestWithReturn(
							context, "client/clientitems/ItemCreate",
							itemCreate(createdItem), handle);
					if (response != null) {
						SissLog.Log("商品建档---> "+response.toString());
						// The CreatedItem member of the response is read as a string and parsed
						// again into its own JSONObject, which then feeds both id and the local
						// insert.
						JSONObject CreatedItem=new JSONObject(response.get("CreatedItem").toString());
						id=CreatedItem.optLong("Id",0);
						 insertCreatedItemToDb(CreatedItem);
						ProgressBarUtil.dismissBar();
						// Type 0 closes and hands the new id to the caller in message 12; type 1
						// stays open and asks whether to add another product.
						if (type == 0) {
							dismiss();
							handle.sendMessage(handle.obtainMessage(
									12,id));
						} else {
							GCD.dispatch_async_in_main_thread(() -> {
								ShowAlertMessage.showAlertDialogTwoBtn(getContext(),"新增商品成功",0
										,(dialogInterface, i) -> {
											// 继续 clears the four fields and the matching
											// createdItem values but keeps its other values, such
											// as category and unit, for the next product. The
											// prices reset to "0", so the sale price must be
											// changed before the next save passes validation.
											codeEd.setText("");
											nameEd.setText("");
											inPriceEd.setText("0");
											outPriceEd.setText("0");
											createdItem.ItemCode = "";
											createdItem.ItemName = "";
											createdItem.SalePrice = 0.0;
											createdItem.PurcPrice = 0.0;
										},"继续",(dialogInterface, i) -> {
											// 返回 closes the product dialog.
											dismiss();
										},"返回",false);

							});

						}
					}
				} catch (Exception e) {
					// Any exception, including a missing CreatedItem key, ends up here. With a
					// Handler it goes out as message 1002; otherwise an alert shows the localized
					// message on the main thread.
					ProgressBarUtil
							.dismissBar(context);
					e.printStackTrace();
					if (handle != null) {
						handle.sendMessage(handle.obtainMessage(1002,
								e.getMessage()));
					} else {
						GCD.dispatch_async_in_main_thread(() ->
								ShowAlertMessage.ShowAlertDialog(getContext(), "新增商品失败\n" + e.getLocalizedMessage(),0));
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 商品建档接口数据拼装
	 */
	public JSONObject itemCreate(CreatedItem createdItem) throws Exception {
		// The code, name and both prices come from the text fields, not from createdItem; every
		// other Item value comes from createdItem.
		String code = codeEd.getText().toString().trim();
		String name = nameEd.getText().toString().trim();
		String salePrice = outPriceEd.getText().toString().trim();
		String purcPrice = inPriceEd.getText().toString().trim();
		JSONObject postJSON = HttpHelper.getPostJson();
		JSONObject item = new JSONObject();
		item.put("Id", createdItem.Id);
        item.put("ItemCode",code);// 条码
		item.put("ItemName",name);
		// A null, empty or whitespace-only ShortName is replaced by the entered name.
		if (!TextUtils.isEmpty(createdItem.ShortName) && !TextUtils.isEmpty(createdItem.ShortName.trim())) {
			item.put("ShortName", createdItem.ShortName);
		} else {
			item.put("ShortName", name);
		}
		item.put("UnitId", createdItem.UnitId);
		// A UnitName equal to the text "null", in any letter case, is sent as a single space.
		// UnitName itself must be non-null, or equalsIgnoreCase throws.
		item.put("UnitName", createdItem.UnitName.equalsIgnoreCase("null") ? " " : createdItem.UnitName);
		item.put("CategoryId",createdItem.CategoryId);
		item.put("BrandId", createdItem.BrandId);
		item.put("Specification", createdItem.Specification);
		item.put("Mnemonic", createdItem.Mnemonic);// 助记码
		// Prices are parsed with ExtFunc.parseDouble, so entered text such as "12.5" is sent as a
		// number.
		item.put("SalePrice", ExtFunc.parseDouble(salePrice));// 售价
		item.put("VipPrice",createdItem.VipPrice);
		item.put("MinPrice", createdItem.MinPrice);
		item.put("PurcPrice", ExtFunc.parseDouble(purcPrice));// 进价
		item.put("IsDiscount", createdItem.IsDiscount);// 打折标志
		item.put("ItemType",createdItem.ItemType);// 商品类型
		item.put("MeasureFlag",createdItem.MeasureFlag);// 秤重标志
		item.put("PackFactor", createdItem.PackFactor);// 包装系数
		item.put("ValidityDays", createdItem.ValidityDays);// 有效期天数
		item.put("DeductType", createdItem.DeductType);// 扣点方式
		item.put("DeductValue", createdItem.DeductValue);// 扣点率
		item.put("IsStock", createdItem.IsStock);// 是否库存商品
		// Status is forced to "0" in both the request and createdItem.
		createdItem.Status = ("0");
		item.put("Status", createdItem.Status);// 状态
		item.put("Description", createdItem.Description);// 品名描述
		postJSON.put("Item", item);
		postJSON.put("ItemVendor", " ");
		return postJSON;
	}
	/**
	 * Copies the item fields returned by the server into a local Item and adds it through
	 * DbSQLite.addItems. Missing numeric fields default to 0. Any exception is printed and
	 * swallowed, so the caller carries on to its success steps even if the local insert fails.
	 */
	public static void insertCreatedItemToDb(JSONObject item){

		com.taltetro.cloud.pos.db.Item insert_item= new com.taltetro.cloud.pos.db.Item();

		try {
			insert_item.Id=item.optLong("Id",0);
			insert_item.ItemCode=DataDownLoadUtil.optString(item,"ItemCode");
			insert_item.ItemName=DataDownLoadUtil.optString(item,"ItemName");
			insert_item.ShortName=DataDownLoadUtil.optString(item,"ShortName");
			insert_item.UnitName=DataDownLoadUtil.optString(item,"UnitName");
			insert_item.Specification=DataDownLoadUtil.optString(item,"Specification");
			insert_item.CategoryId=(item.optLong("CategoryId",0));
			insert_item.BrandId=(item.optLong("BrandId",0));
			insert_item.Mnemonic=DataDownLoadUtil.optString(item,"Mnemonic");
			insert_item.SalePrice=(item.optDouble("SalePrice",0));
			insert_item.VipPrice=(item.optDouble("VipPrice",0));
			insert_item.MinPrice=(item.optDouble("MinPrice",0));
			insert_item.PurcPrice=(item.optDouble("PurcPrice",0));
			insert_item.IsDiscount=DataDownLoadUtil.optString(item,"IsDiscount");
			insert_item.ItemType=DataDownLoadUtil.optString(item,"ItemType");
			insert_item.ValidityDays=(item.optInt("ValidityDays",0));
			insert_item.PackFactor=(item.optInt("PackFactor",0));
			insert_item.IsStock=DataDownLoadUtil.optString(item,"IsStock");
			insert_item.Status=DataDownLoadUtil.optString(item,"Status");
			insert_item.MeasureFlag=item.optString("MeasureFlag");
			insert_item.Description=DataDownLoadUtil.optString(item,"Description");
			DbSQLite.addItems(insert_item);
			SissLog.Log("----> 插入item成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

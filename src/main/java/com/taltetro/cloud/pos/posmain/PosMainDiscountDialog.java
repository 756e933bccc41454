/*
 * A keypad dialog for entering an item discount either as a new price or as a rate. The digit and
 * dot keys all go through onNumberClicked, which appends to mInputString under length and decimal
 * limits and mirrors it in tvInputView. The radio group picks the mode and stores it in the system
 * parameter ItemDiscountType, which onCreate reads back the next time. Sure parses the input and
 * passes the mode and raw text to mSureListener. A caller must set mSureListener before Sure is
 * pressed for it to do anything.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ButtonUtil;

public class PosMainDiscountDialog extends Dialog {
	/**
	 * Starts at 1, is overwritten from the stored parameter in onCreate, and is then read by every
	 * key handler. The range check also accepts 3, though only modes 1 and 2 have a radio button
	 * here.
	 */
	private int rbType=1 ; //1-折扣价,2-折扣率 3-折扣额
	
	//定义按键事件监听接口
	public interface OnSureListener{
		 public abstract void onSure(Context context,int discountType,String value);
	}
	public interface DisCountType{
		int discountPrice=1;
		int discountRate=2;
		int discountTotal=3;
	}
	/**
	 * The text typed so far. The keypad, backspace, mode switch and Sure all share it.
	 */
	private StringBuffer mInputString = new StringBuffer("") ;
	private TextView tvInputView=null  ;
	/**
	 * A public field set by the caller. While it is null, Sure does nothing.
	 */
	public OnSureListener mSureListener=null ;
	public PosMainDiscountDialog(Context context, int theme) {
		super(context, theme);		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posmain_discount_dialog);	
		setCanceledOnTouchOutside(true); 
				
		Button btnNum0= (Button)this.findViewById(R.id.buttonNum0) ;
		Button btnNum1= (Button)this.findViewById(R.id.buttonNum1) ;
		Button btnNum2= (Button)this.findViewById(R.id.buttonNum2) ;
		Button btnNum3= (Button)this.findViewById(R.id.buttonNum3) ;
		Button btnNum4= (Button)this.findViewById(R.id.buttonNum4) ;
		Button btnNum5= (Button)this.findViewById(R.id.buttonNum5) ;
		Button btnNum6= (Button)this.findViewById(R.id.buttonNum6) ;
		Button btnNum7= (Button)this.findViewById(R.id.buttonNum7) ;
		Button btnNum8= (Button)this.findViewById(R.id.buttonNum8) ;
		Button btnNum9= (Button)this.findViewById(R.id.buttonNum9) ;
		final Button btnDot=   (Button)this.findViewById(R.id.buttonDot) ;
		Button btnSure   = (Button)this.findViewById(R.id.buttonSure) ;
		// One listener serves all eleven keys: the button's label is the character appended, so
		// the layout labels must be "0" to "9" and ".".
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					Button  btn=(Button)v ;
					onNumberClicked(btn.getText().toString());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		btnNum0.setOnClickListener(listener);
		btnNum1.setOnClickListener(listener);
		btnNum2.setOnClickListener(listener);
		btnNum3.setOnClickListener(listener);
		btnNum4.setOnClickListener(listener);
		btnNum5.setOnClickListener(listener);
		btnNum6.setOnClickListener(listener);
		btnNum7.setOnClickListener(listener);
		btnNum8.setOnClickListener(listener);
		btnNum9.setOnClickListener(listener);
		btnDot.setOnClickListener(listener);
		tvInputView=(TextView)this.findViewById(R.id.tvInputView) ;		
		tvInputView.setText("");
		// If the stored value does not parse, rbType keeps its default of 1; an out-of-range value
		// such as 7 is reset to 1 just below.
		try {
			String value=DbSQLite.GetSysParm("ItemDiscountType", "1");
			rbType = Integer.parseInt(value);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(rbType<DisCountType.discountPrice ||rbType>DisCountType.discountTotal){
			rbType=DisCountType.discountPrice ;
		}
		if(rbType==DisCountType.discountPrice){
			RadioButton  rbtnPrice=(RadioButton)this.findViewById(R.id.rbtnPrice) ;
			rbtnPrice.setChecked(true);
			tvInputView.setHint(R.string.posmain_discount_price_hint);
			btnDot.setEnabled(true);
		}else if(rbType==DisCountType.discountRate){
			RadioButton  rbtnRate=(RadioButton)this.findViewById(R.id.rbtnRate) ;
			rbtnRate.setChecked(true);
			tvInputView.setHint(R.string.posmain_discount_rate_hint);
			// The dot is disabled so a rate can only be a whole number.
			btnDot.setEnabled(false);
		}
		RadioGroup rgType=(RadioGroup)this.findViewById(R.id.itemdiscountRadioGroup) ;
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
				case R.id.rbtnPrice:
					rbType=DisCountType.discountPrice;
					tvInputView.setHint(R.string.posmain_discount_price_hint);
					break;
				case R.id.rbtnRate:
					rbType=DisCountType.discountRate;
					tvInputView.setHint(R.string.posmain_discount_rate_hint);
				    break;    
				}	
				btnDot.setEnabled((checkedId==R.id.rbtnPrice)?true:false);
				// Clearing the input on a mode switch keeps a price such as "12.5" from being
				// taken as a rate.
				mInputString.setLength(0);
				tvInputView.setText(mInputString);
				try {
					// The choice is saved so that the next dialog opens in the same mode.
					DbSQLite.SetSysParm("ItemDiscountType", String.valueOf(rbType));					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
		});
		
		btnSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A repeated tap in quick succession is ignored, so the listener fires only once.
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}				
				if (mSureListener !=null) {
					try {
						String value=mInputString.toString();
						// Empty input makes Double.valueOf throw, which is caught below, so
						// nothing is sent. A zero such as "0.0" is ignored too. The dialog is not
						// dismissed here.
						if (Double.valueOf(value)==0) return ;
						mSureListener.onSure(getContext(),rbType,value);									
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});
		Button btnBackspace = (Button)this.findViewById(R.id.btnBackspace) ;
		btnBackspace.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInputString.length()>0){
					mInputString.delete(mInputString.length()-1, mInputString.length());
					tvInputView.setText(mInputString.toString());
				}
			}
		});
		// A long press empties the whole input, while a short press removes only the last
		// character.
		btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mInputString.delete(0, mInputString.length());
				tvInputView.setText("");
				return true;
			}
		});
	}
	private void onNumberClicked(String keyText) {
		// In rate mode at most two characters are accepted, counted from the displayed text: "8"
		// then "5" gives "85", and a third key is ignored.
		if(rbType==DisCountType.discountRate){
			if(tvInputView.length()>=2){
				return;
			}
		}
		int dotpos= mInputString.indexOf(".");
		// Before any dot, keys are appended only while fewer than 10 characters are present. The
		// text is refreshed either way.
		if (dotpos<0) { 	//没有小数点,前面可以接收任意数字
			if (mInputString.length()<10)
				mInputString.append(keyText);
		    tvInputView.setText(mInputString);
		}else {//如果以前有了小数点
			// After a dot, digits are taken only while fewer than two decimals exist: "12."
			// becomes "12.5", then "12.55", and the next key is ignored. A second dot is always
			// refused.
			if ( (dotpos+1==mInputString.length()) //如果原来最后一个是小数点,只允许接收数字
			   ||(mInputString.length()==dotpos+2)){//如果原来只有一个小数
				if (!keyText.equalsIgnoreCase(".")) {
					mInputString.append(keyText);
					tvInputView.setText(mInputString);
				}
			}
		}
	}
}

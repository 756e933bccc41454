/*
 * Shows a full-screen guide without a title bar that changes image on each tap and then opens the
 * main POS screen. The time counter tracks taps: the first sets guide_2, the second sets guide_3,
 * and the third starts PosMainActivity. It then finishes this activity, so Back does not return to
 * the guide.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.taltetro.cloud.pos.R;

public class GuideDialog extends Activity {
	private ImageView ivImg;
	private int time=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diallog_guide);
		ivImg = (ImageView) findViewById(R.id.ivImg);
		ivImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(time==0){
					time++;
					ivImg.setBackgroundResource(R.drawable.guide_2);
				}else if(time == 1){
					time++;
					ivImg.setBackgroundResource(R.drawable.guide_3);
				}else if(time == 2){
					Intent intent= new Intent(GuideDialog.this,PosMainActivity.class);
					GuideDialog.this.startActivity(intent);
					GuideDialog.this.finish();
				}
			}
		});
		ivImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the touch unconsumed, so the click listener still
				// receives taps.
				return false;
			}
		});
	}
}

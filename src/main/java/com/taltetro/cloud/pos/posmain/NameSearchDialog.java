/*
 * Untitled dialog that collects a search string and passes it to a callback the caller sets. The
 * caller assigns listenner before OK is pressed. onCreate inflates the layout and wires three
 * click handlers: an image clears the field, cancel closes the dialog, and OK hands the trimmed
 * text to onSure and then closes.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

public class NameSearchDialog extends Dialog {

    private TextView tvCancel;
    private TextView tvOk;
    private EditText etSearchByName;
    public onSureListenner listenner;
    public NameSearchDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_namesearch);
        initView();
    }
    private void initView(){
        tvOk=  (TextView) findViewById(R.id.tvSure);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        etSearchByName = (EditText) findViewById(R.id.etSearch);
        ImageView v = (ImageView) findViewById(R.id.v);
        v.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                etSearchByName.setText("");
            }
        });
        tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimming makes input of only spaces count as empty, so OK then does nothing and
                // the dialog stays open.
                String number =  etSearchByName.getText().toString().trim();
                if(TextUtils.isEmpty(number)){
                    return;
                }
                // With no listener set, OK also leaves the dialog open, since dismiss only follows
                // a delivered value.
                if(listenner!=null){
                    listenner.onSure(number);
                    dismiss();
                }
            }
        });

    }

    public interface onSureListenner{

        public void onSure(String number);
    }

}

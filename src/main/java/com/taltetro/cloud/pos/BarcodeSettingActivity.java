/*
 * Lets the user keep a list of networked barcode scales and pick one as active, storing the list
 * and the chosen settings through DbSQLite. onCreate builds the views, loads the scales and marks
 * the one whose IP matches the stored "BarcodeIP" parameter as chosen, then restores the saved
 * spinner positions. Grid taps toggle entries in and out of chooeseItem. Delete removes the chosen
 * entries from the grid and the database. Save needs exactly one chosen entry; it then notifies
 * the static BarcodeListener and writes the name type, code format, active IP and scale flag as
 * system parameters.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SetItemDisplay;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码秤设置界面Activity
 */
public class BarcodeSettingActivity extends Activity implements View.OnClickListener {

    private TextView tvBack;
    private TextView tv_cancel;
    private TextView tv_ok;
    private EditText et_barip, et_barnum, et_barname, et_desc;
    private Spinner spinner_one, spinner_two, spinner_three, spinner_four;
    private GridView gridView;
    private BarcodeSettingItemAdapter barcodeSettingItemAdapter;
    private LinearLayout ll_add, ll_delete, ll_save;//ll_descr:设置项描述布局，ll_edit：设置项编辑布局
    private LinearLayout ll_descr;
    private LinearLayout ll_edit;

    private DropdownAdapter adapter;
    private ImageView imageView;
    /**
     * Static, so a listener registered through setOnBarcodeListener is kept across activity
     * instances until it is replaced; it is called on each successful save.
     */
    public static BarcodeListener barcodeListener;
    /**
     * The grid adapter wraps this same list object, so it is changed in place (clear, add,
     * removeAll) and followed by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<SetItemDisplay> list = new ArrayList<SetItemDisplay>(); //条码秤列表
    /**
     * Holds the same objects that are in list, added either by initData or by grid taps, so
     * removeAll in the delete branch finds them; save requires exactly one entry here.
     */
    private ArrayList<SetItemDisplay> chooeseItem = new ArrayList<SetItemDisplay>();    //选中的条码秤
    /**
     * Set by spinner_two and written as "nameType", which restores the selection on the next
     * visit.
     */
    private int namePosition = 0;    //名称类型选择的位置
    private String barFlag = "22";  //条码秤标识数字
    /**
     * Set by spinner_four and written as "codeFormat".
     */
    private int codeformatePosition = 0;    //编号格式选择的位置

    private View layout;
    private TextView tv_one, tv_two, tv_three, tv_four;
    private ImageView iv_sp_three;
    private EditText et_sp_three;
    private TextView tv_numtype;
    private ArrayList<String> names;
    private RelativeLayout layout_top;
    /**
     * Created on the first arrow tap and reused after that; DropdownAdapter rows dismiss it, which
     * works because those rows are only ever shown inside it.
     */
    private PopupWindow pop;
    private boolean isChooese;
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcodesetting);
        // Order matters: initViews creates barcodeSettingItemAdapter, which initData then
        // notifies, and it sets the spinner adapters that initSpinnerEvents needs before calling
        // setSelection.
        initViews();
        initData();
        initSpinnerEvents();
    }

    private void initSpinnerEvents() {
        spinner_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Defaults to "0" when nothing was saved, so a first visit selects the first entry; the
        // stored index comes from namePosition in saveData.
        String nameType = DbSQLite.GetSysParm("nameType", "0");
        spinner_two.setSelection(ExtFunc.ParseInt(nameType));
        // Spinners report their current selection once they are laid out, so namePosition picks up
        // the restored index even if the user never touches this spinner.
        spinner_two.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                namePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_three.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Reads the text of the row's own tv_item view rather than the adapter item, so
                // the flag is exactly what the row shows, trimmed.
                TextView temp = (TextView) view.findViewById(R.id.tv_item);
                barFlag = temp.getText().toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* Spinner选择编号格式 */
        String codeformat = DbSQLite.GetSysParm("codeFormat", "0");
        // Same restore pattern as spinner_two: the stored position is applied first, and the
        // listener then tracks later changes into codeformatePosition.
        spinner_four.setSelection(ExtFunc.ParseInt(codeformat));
        spinner_four.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                codeformatePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reloads the grid from the database and marks as chosen the entry whose IP equals the saved
     * active IP.
     */
    private void initData() {
        try {
            list.clear();
            DbSQLite.queryBarcodeInfo(list);
            String barcodeIP = DbSQLite.GetSysParm("BarcodeIP", "");
            for (int i = 0; i < list.size(); i++) {
                // A null IP on an entry would throw here; the catch below only logs it, which
                // leaves the later entries unmarked.
                if (list.get(i).getScalesIp().equals(barcodeIP)) {
                    list.get(i).choose1 = View.GONE;
                    list.get(i).choose2 = View.VISIBLE;
                    // chooeseItem is not cleared first; initData runs only from onCreate, so it
                    // starts empty.
                    chooeseItem.add(list.get(i));
                } else {
                    list.get(i).choose1 = View.VISIBLE;
                    list.get(i).choose2 = View.GONE;
                }
            }
            barcodeSettingItemAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        spinner_one = (Spinner) findViewById(R.id.sp_one);
        spinner_two = (Spinner) findViewById(R.id.sp_two);
        spinner_three = (Spinner) findViewById(R.id.sp_three);
        spinner_four = (Spinner) findViewById(R.id.sp_four);
        // Only positions are stored for spinner_two and spinner_four, so reordering numtypes or
        // codeFormat changes what saved "nameType" and "codeFormat" values mean.
        String[] types = new String[]{"大华TM系列"};
        String[] numtypes = new String[]{"简称", "全称"};
        String[] num = new String[]{"22"};
        String[] codeFormat = new String[]{"标示+货号+金额", "标识+货号+重量"};
        ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_barcodeset, types);
        ArrayAdapter<String> numtypeAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_barcodeset, numtypes);
        ArrayAdapter<String> numAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_barcodeset, num);
        ArrayAdapter<String> codeFormatAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_barcodeset, codeFormat);
        typesAdapter.setDropDownViewResource(R.layout.adapter_spinner_barcodeset);
        numtypeAdapter.setDropDownViewResource(R.layout.adapter_spinner_barcodeset);
        numAdapter.setDropDownViewResource(R.layout.adapter_spinner_barcodeset);
        codeFormatAdapter.setDropDownViewResource(R.layout.adapter_spinner_barcodeset);
        spinner_one.setAdapter(typesAdapter);
        spinner_two.setAdapter(numtypeAdapter);
        spinner_three.setAdapter(numAdapter);
        spinner_four.setAdapter(codeFormatAdapter);

        et_barip = (EditText) findViewById(R.id.et_barip);
        et_barnum = (EditText) findViewById(R.id.et_barnum);
        et_barname = (EditText) findViewById(R.id.et_barname);
        et_desc = (EditText) findViewById(R.id.et_desc);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_descr = (LinearLayout) findViewById(R.id.ll_set_descr);
        ll_edit = (LinearLayout) findViewById(R.id.ll_set_edit);
        gridView = (GridView) findViewById(R.id.gv_barsetting);
        barcodeSettingItemAdapter = new BarcodeSettingItemAdapter(this, list);
        gridView.setAdapter(barcodeSettingItemAdapter);
        // Sets up the scale-flag edit box and its popup list; it must run after setContentView so
        // the views it looks up exist.
        initEditSpinner();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetItemDisplay itemDisplay = list.get(position);
                ImageView imgNoChoose = (ImageView) view.findViewById(R.id.iv_setItem_nochoose);
                ImageView imgChoose = (ImageView) view.findViewById(R.id.iv_setItem_choose);
                // The icon that is visible decides the toggle. If the not-chosen icon shows, the
                // entry is added to chooeseItem and the icons and choose1/choose2 flip; otherwise
                // the entry is removed and they flip back. Any number of entries can be chosen
                // here; only save insists on exactly one.
                if (imgNoChoose.getVisibility() == View.VISIBLE) {
                    imgNoChoose.setVisibility(View.GONE);
                    imgChoose.setVisibility(View.VISIBLE);
                    imgChoose.setImageResource(R.drawable.choose);
                    chooeseItem.add(itemDisplay);
                    itemDisplay.choose1 = View.GONE;
                    itemDisplay.choose2 = View.VISIBLE;
                } else {
                    imgNoChoose.setVisibility(View.VISIBLE);
                    imgChoose.setVisibility(View.GONE);
                    imgNoChoose.setImageResource(R.drawable.notchoose);
                    chooeseItem.remove(itemDisplay);
                    itemDisplay.choose1 = View.VISIBLE;
                    itemDisplay.choose2 = View.GONE;
                }
            }
        });

        tvBack.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_save.setOnClickListener(this);
    }

    private void initEditSpinner() {
        // getViews and getData must come first, because the click handler and the adapter use
        // layout, et_sp_three and names.
        getViews();
        adapter = new DropdownAdapter(this, getData());
        final ListView listView = new ListView(this);
        listView.setAdapter(adapter);

        iv_sp_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap creates and shows the popup; later taps hide it if it is showing
                // and show it again otherwise.
                if (pop == null) {
                    // Popup height is the height of layout times the number of flags. For example,
                    // a 48 px row with the five flags gives 240 px, which matches DropdownAdapter
                    // setting each row to layout's height.
                    pop = new PopupWindow(listView, layout.getWidth(),
                            layout.getHeight() * names.size());
                    pop.setOutsideTouchable(true);
                    pop.setBackgroundDrawable(new ColorDrawable(0x000000));
                    pop.showAsDropDown(layout);
                } else {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        pop.setOutsideTouchable(true);
                        pop.setBackgroundDrawable(new ColorDrawable(0x000000));
                        pop.showAsDropDown(et_sp_three);
                    }
                }
            }
        });
    }

    /**
     * Rows for the flag popup; touching a row copies its text into et_sp_three and closes pop.
     */
    class DropdownAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;

        public DropdownAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        private LayoutInflater inflater;
        private TextView content;
        private ImageButton close;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adapter_spinner_barcodeset, null);
            content = (TextView) view.findViewById(R.id.tv_item);
            final String editContent = list.get(position);
            content.setText(list.get(position).toString());
            // Each row gets layout's height so that the popup height computed in initEditSpinner
            // fits all rows.
            content.setHeight(layout.getHeight());
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts to any touch event on the row, so the first one, the press itself,
                    // already fills the box and dismisses the popup.
                    et_sp_three.setText(editContent);
                    pop.dismiss();
                    return false;
                }
            });

            view.setBackgroundResource(R.color.dark_color);
            return view;
        }
    }

    public void getViews() {
        layout = findViewById(R.id.ll_three);
        iv_sp_three = (ImageView) findViewById(R.id.iv_sp_three);
        et_sp_three = (EditText) findViewById(R.id.et_sp_three);
        // The edit box starts with the stored "barFlag", or "21" when none was saved; save writes
        // this box's text back.
        et_sp_three.setText(DbSQLite.GetSysParm("barFlag", "21"));
        tv_numtype = (TextView) findViewById(R.id.tv_numtype);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
    }

    /**
     * Also assigns names, whose size sets the popup height, so this must run before the first
     * arrow tap.
     */
    public List<String> getData() {
        names = new ArrayList<String>();
        names.add("21");
        names.add("22");
        names.add("23");
        names.add("24");
        names.add("25");
        return names;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pop stays null until the arrow has been tapped once; otherwise a shown popup is closed
        // when the activity stops.
        if (pop == null) {
            return;
        }
        pop.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tv_cancel: //取消保存了条码秤设置项数据
                // Clears the input fields and returns to the description layout without touching
                // list or the database.
                et_barip.setText("");
                et_barname.setText("");
                et_barnum.setText("");
                et_desc.setText("");

                ll_edit.setVisibility(View.GONE);
                ll_descr.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_ok: //对某条条码秤设置项进行确定动作，存储该项到数据库并且显示
                if (checkData()) {
                    // New entries start unchosen, and the name falls back to "默认" when left blank.
                    SetItemDisplay setItemDisplay = new SetItemDisplay();
                    setItemDisplay.setScalesIp(et_barip.getText().toString());
                    setItemDisplay.setScalesPing(et_barnum.getText().toString());
                    setItemDisplay.setScalesDes(et_desc.getText().toString());
                    setItemDisplay.choose1 = View.VISIBLE;
                    setItemDisplay.choose2 = View.GONE;
                    if (TextUtils.isEmpty(et_barname.getText())) {
                        setItemDisplay.setScalesName("默认");
                    } else {
                        setItemDisplay.setScalesName(et_barname.getText().toString());
                    }
                    list.add(setItemDisplay);
                    barcodeSettingItemAdapter.notifyDataSetChanged();
                    try {
                        DbSQLite.addBarcode(setItemDisplay);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.ll_add:
                ll_descr.setVisibility(View.GONE);
                ll_edit.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_delete:  //对条码秤设置项的删除操作
                // Removes the chosen entries from the grid first, then makes one database delete
                // per entry; chooeseItem is cleared only if every delete finishes without an
                // exception.
                if (chooeseItem.size() != 0) {
                    list.removeAll(chooeseItem);
                    barcodeSettingItemAdapter.notifyDataSetChanged();
                    try {
                        for (int i = 0; i < chooeseItem.size(); i++) {
                            DbSQLite.deleteBarcodeInfo(chooeseItem.get(i));
                        }
                        chooeseItem.clear();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(BarcodeSettingActivity.this, "没有选择要删除的条码秤", Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < list.size(); i++) {

                }
                break;
            case R.id.ll_save:
                // Save checks run in order: the flag is not blank, its first character is not '0'
                // ("05" is rejected, "21" passes), and exactly one scale is chosen. substring(0,
                // 1) cannot throw because the blank case has already returned.
                if (TextUtils.isEmpty(et_sp_three.getText().toString().trim())) {
                    Toast.makeText(BarcodeSettingActivity.this, "秤标识不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("0".equals(et_sp_three.getText().toString().trim().substring(0, 1))) {
                    ShowAlertMessage.showAlertDialogUIMain("条码秤标识第一位不能为0!", BarcodeSettingActivity.this, 3);
                    return;
                }
                if (chooeseItem.size() != 1) {
                    Toast.makeText(BarcodeSettingActivity.this, "请选择一个条码秤!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (barcodeListener != null) {
                    // The listener receives the live chooeseItem list, which holds exactly one
                    // entry at this point.
                    barcodeListener.getChooseItem(chooeseItem);
                }
                saveData();
                Toast.makeText(BarcodeSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                ll_edit.setVisibility(View.GONE);
                ll_descr.setVisibility(View.VISIBLE);
                break;
        }
    }

    //存储名称类型和编号格式
    private void saveData() {
        // Each parameter is written separately; if one write throws, the writes before it stay
        // stored and the later ones are skipped.
        try {
            DbSQLite.SetSysParm("nameType", namePosition + "");
            DbSQLite.SetSysParm("codeFormat", codeformatePosition + "");
            // get(0) relies on the exactly-one check made in onClick before saveData is called.
            DbSQLite.SetSysParm("BarcodeIP", chooeseItem.get(0).getScalesIp());
            DbSQLite.SetSysParm("barFlag", et_sp_three.getText().toString().trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //检测输入,若输入条码秤IP为空和条码秤编号为空，则不能够添加条码秤
    private boolean checkData() {
        // Both IP and number are required; an empty input shows a toast and stops the add.
        if (TextUtils.isEmpty(et_barip.getText())) {
            Toast.makeText(BarcodeSettingActivity.this, "秤IP不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_barnum.getText())) {
            Toast.makeText(BarcodeSettingActivity.this, "秤号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Each existing entry is compared against the trimmed inputs, and the IP is checked before
        // the number. For example, a new IP with a number already in use is still rejected with
        // the number toast.
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (et_barip.getText().toString().trim().equals(list.get(i).getScalesIp())) {
                    Toast.makeText(BarcodeSettingActivity.this, "秤IP不能重复", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (et_barnum.getText().toString().trim().equals(list.get(i).getScalesPing())) {
                    Toast.makeText(BarcodeSettingActivity.this, "秤号不能重复", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    //设置条码秤选择监听
    public static void setOnBarcodeListener(BarcodeListener listener) {
        barcodeListener = listener;
    }

    /**
     * Callback that receives the chosen scale list when save succeeds.
     */
    public interface BarcodeListener {
        void getChooseItem(ArrayList<SetItemDisplay> chooeseItem);
    }
}

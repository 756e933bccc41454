/*
 * Runs the label-print settings screen: the user picks a paper size in the spinner, toggles which
 * product fields appear on a preview label, and the screen later prints products sent back from
 * BarcodeActivity. defaultItemInfo (captions) and editItemInfo (values) are parallel lists that
 * NotifyData copies pairwise into the seven preview TextViews in tvList. The field position holds
 * the spinner index, which picks both the preview layout and the printer command path. When
 * BarcodeActivity calls the static print listener, each item is written into the preview first;
 * then the preview texts or the item fields are sent to a USB printer or to a network printer
 * through the TSC library.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tscwifidll.TscWifiActivity;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.print.USBPrinter;
import com.taltetro.cloud.pos.util.Ecoad;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LabelPrintSettingActivity extends Activity implements View.OnClickListener {

    private Spinner spinner;
    private GridView gridView;
    private TextView tv_first_item, tv_second_item, tv_three_item, tv_four_item, tv_five_item, tv_six_item,
            tv_seven_item;
    private TextView tv_pro_name_special, tv_pro_num_special, tv_pro_unit_special, tv_pro_standard_special,
            tv_pro_price_special, tv_pro_vipprice_special;
    private LinearLayout ll_paperset;
    private TextView tv_labelshow, tv_paperset, tv_pro_name, tv_num;
    private LinearLayout ll_printInfo, ll_test;
    private GridView gv_printinfo;
    private RelativeLayout rl_printInfo_special;
    private ImageView iv_num, iv_num_special, imgv;
    /**
     * Set by the print listener to the BarcodeActivity that asked for printing, and used as the
     * context for error dialogs and the USB printer.
     */
    private BarcodeActivity needContext;

    private LabelShowItemAdapter gridviewAdapter;
    /**
     * labelShow and AllItemInfo share indexes 0..8 with the grid cells. AllEditItemInfo has only
     * seven sample values, so a grid index maps to AllEditItemInfo index minus two.
     */
    private ArrayList<String> labelShow = new ArrayList<>();
    private ArrayList<String> selectItem = new ArrayList<>();
    private ArrayList<String> defaultItemInfo = new ArrayList<>();
    private ArrayList<String> editItemInfo = new ArrayList<>();
    private ArrayList<String> AllItemInfo = new ArrayList<>();
    private ArrayList<String> AllEditItemInfo = new ArrayList<>();
    private LabelPrintInfoItemAdapter gv_adapter;
    private int position = 0;
    private ArrayList<TextView> tvList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labelprint_setting);
        initViews();
        initEvents();
    }

    private void initViews() {
        String[] spinnerData = new String[]{"60mm*40mm热敏不干胶标签纸", "40mm*30mm热敏不干胶标签纸", "70mm*38mm彩色标签纸"};
        imgv = (ImageView) findViewById(R.id.iv_test);

        tv_first_item = (TextView) findViewById(R.id.tv_first_item);
        tv_second_item = (TextView) findViewById(R.id.tv_second_item);
        tv_three_item = (TextView) findViewById(R.id.tv_three_item);
        tv_four_item = (TextView) findViewById(R.id.tv_four_item);
        tv_five_item = (TextView) findViewById(R.id.tv_five_item);
        tv_six_item = (TextView) findViewById(R.id.tv_six_item);
        tv_seven_item = (TextView) findViewById(R.id.tv_seven_item);
        // tvList must be filled before createList, because createList calls createDefaultInfo,
        // which calls NotifyData, and that indexes into tvList.
        createTvList();
        createList();
        tv_pro_name_special = (TextView) findViewById(R.id.tv_pro_name_special);
        tv_pro_num_special = (TextView) findViewById(R.id.tv_pro_num_special);
        tv_pro_unit_special = (TextView) findViewById(R.id.tv_pro_unit_special);
        tv_pro_standard_special = (TextView) findViewById(R.id.tv_pro_standard_special);
        tv_pro_price_special = (TextView) findViewById(R.id.tv_pro_price_special);
        tv_pro_vipprice_special = (TextView) findViewById(R.id.tv_pro_vipprice_special);
        iv_num_special = (ImageView) findViewById(R.id.iv_num_special);
        ll_test = (LinearLayout) findViewById(R.id.ll_test);
        spinner = (Spinner) findViewById(R.id.sp_labelspint);
        gridView = (GridView) findViewById(R.id.gv_labelshow);
        tv_labelshow = (TextView) findViewById(R.id.tv_labelshow);
        tv_paperset = (TextView) findViewById(R.id.tv_paperset);
        ll_paperset = (LinearLayout) findViewById(R.id.ll_paperset);
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        iv_num = (ImageView) findViewById(R.id.iv_num);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_printInfo = (LinearLayout) findViewById(R.id.ll_printInfo);
        rl_printInfo_special = (RelativeLayout) findViewById(R.id.rl_printInfo_special);
        gv_printinfo = (GridView) findViewById(R.id.gv_printinfo);

        // Starts with the paper 0 (60x40) preview size to match the spinner's first entry.
        setViewSize(getResources().getInteger(R.integer.labelset_pic_width_0), getResources().getInteger(R.integer.labelset_pic_height_0));
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_new, spinnerData);
        adapter.setDropDownViewResource(R.layout.adapter_spinner_new);
        spinner.setAdapter(adapter);
        gridviewAdapter = new LabelShowItemAdapter(labelShow, LabelPrintSettingActivity.this);
        gridView.setAdapter(gridviewAdapter);
        gv_adapter = new LabelPrintInfoItemAdapter(defaultItemInfo, editItemInfo, LabelPrintSettingActivity.this);
        gv_printinfo.setAdapter(gv_adapter);
        // Draws a barcode bitmap for the placeholder number currently in tv_num. Failures are only
        // logged, so the preview just stays without an image.
        ecoad = new Ecoad(300, 40);
        try {
            iv_num.setImageBitmap(ecoad.bitmap1(tv_num.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTvList() {
        tvList.add(tv_first_item);
        tvList.add(tv_second_item);
        tvList.add(tv_three_item);
        tvList.add(tv_four_item);
        tvList.add(tv_five_item);
        tvList.add(tv_six_item);
        tvList.add(tv_seven_item);
    }

    /**
     * 根据所选标签的不同宽高,相应设置LinearLayout, simulate paper size
     */
    private void setViewSize(int w, int h) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_printInfo.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        ll_printInfo.setLayoutParams(layoutParams);
    }

    private void createList() {
        //initial the labels of info
        labelShow.add("品名");
        labelShow.add("条码");
        labelShow.add("零售价");
        labelShow.add("会员价");
        labelShow.add("特价");
        labelShow.add("生产日期");
        labelShow.add("单位");
        labelShow.add("规格");
        labelShow.add("保质期");

        createDefaultInfo();

        //initial the labels of info
        AllItemInfo.add("品名:");
        AllItemInfo.add("条码:");
        AllItemInfo.add("零售价:");
        AllItemInfo.add("会员价:");
        AllItemInfo.add("特价:");
        AllItemInfo.add("生产日期:");
        AllItemInfo.add("单位:");
        AllItemInfo.add("规格:");
        AllItemInfo.add("保质期:");

        // Sample values for grid entries 2..8 (零售价 through 保质期); 品名 and 条码 have none because they
        // are shown by tv_pro_name and the barcode image.
        AllEditItemInfo.add("25.00元");
        AllEditItemInfo.add("24.00元");
        AllEditItemInfo.add("23.00元");
        AllEditItemInfo.add("2016.1.1");
        AllEditItemInfo.add("包");
        AllEditItemInfo.add("1*6");
        AllEditItemInfo.add("3天");

        // The three mandatory fields start selected; the grid listener refuses to toggle indexes
        // below 3.
        selectItem.add("品名");
        selectItem.add("条码");
        selectItem.add("零售价");
    }

    /**
     * Appends the four default caption/value pairs. Callers clear both lists first, otherwise the
     * defaults would be added twice.
     */
    private void createDefaultInfo() {
        defaultItemInfo.add("零售价:");
        defaultItemInfo.add("单位:");
        defaultItemInfo.add("规格:");
        defaultItemInfo.add("保质期:");

        editItemInfo.add("25.00元");
        editItemInfo.add("包");
        editItemInfo.add("1*6");
        editItemInfo.add("3天");
        NotifyData();
    }

    //add data to the textview according to the list
    private void NotifyData() {
        for (int i = 0; i < defaultItemInfo.size(); i++) {
            tvList.get(i).setVisibility(View.VISIBLE);
            tvList.get(i).setText(defaultItemInfo.get(i) + editItemInfo.get(i));
        }
        for (int i = defaultItemInfo.size(); i < tvList.size(); i++) {
            tvList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Blanks every row, so a row hidden later does not keep text from an earlier, longer list.
     */
    private void EmptyData() {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setText("");
        }
    }

    //为各控件添加监听
    private void initEvents() {
        tv_labelshow.setOnClickListener(this);
        tv_paperset.setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.tv_addproduct).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // A paper change throws away any toggled fields and rebuilds the four defaults
                // before the layout is switched.
                gridviewAdapter.notifyDataSetChanged();
                position = pos;
                defaultItemInfo.clear();
                editItemInfo.clear();
                EmptyData();
                createDefaultInfo();
                if (pos == 0) {
                    setViewSize(getResources().getInteger(R.integer.labelset_pic_width_0), getResources().getInteger(R.integer.labelset_pic_height_0));
                    ll_printInfo.setVisibility(View.VISIBLE);
                    rl_printInfo_special.setVisibility(View.GONE);
                    imgv.setVisibility(View.GONE);
                } else if (pos == 1) {
                    setViewSize(getResources().getInteger(R.integer.labelset_pic_width_1), getResources().getInteger(R.integer.labelset_pic_height_1));
                    ll_printInfo.setVisibility(View.VISIBLE);
                    rl_printInfo_special.setVisibility(View.GONE);
                    imgv.setVisibility(View.GONE);
                } else if (pos == 2) {
                    // Paper 2 hides the generic preview and uses the fixed background layout,
                    // whose fields are filled only at print time by printAnotherWay.
                    ll_printInfo.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_printInfo_special.getLayoutParams();
                    layoutParams.width = getResources().getInteger(R.integer.labelset_pic_width_2);
                    layoutParams.height = getResources().getInteger(R.integer.labelset_pic_height_2);
                    rl_printInfo_special.setLayoutParams(layoutParams);
                    rl_printInfo_special.setVisibility(View.VISIBLE);
                    rl_printInfo_special.setBackgroundResource(R.drawable.label_info_special);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // LabelPrintSettingActivity.this.position is the spinner index. The parameter
                // position here is the grid cell index that shadows it.
                if (LabelPrintSettingActivity.this.position == 2) {
                    Toast.makeText(LabelPrintSettingActivity.this, "此纸张显示如右图信息!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //find the imageview which is semi-transparent
                ImageView iv = (ImageView) view.findViewById(R.id.iv_labelshowitem);
                //find the imageview which  should be checked
                ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_labelshowitem2);
                // Indexes 0..2 (品名, 条码, 零售价) are mandatory and cannot be toggled off.
                if (position < 3) {
                    Toast.makeText(LabelPrintSettingActivity.this, "商品必须要有品名,条码,零售价!", Toast.LENGTH_SHORT).show();
                } else {
                    // A hidden overlay means the field is currently on the label, so this click
                    // removes it. Removal is by value: for example cell 4 (特价) removes "23.00元"
                    // from editItemInfo and "特价:" from defaultItemInfo.
                    if (iv.getVisibility() == View.GONE) {
                        iv.setVisibility(View.VISIBLE);
                        iv_selected.setVisibility(View.GONE);
                        iv.setImageResource(R.drawable.rect_white_backline);
                        selectItem.remove(labelShow.get(position));
                        editItemInfo.remove(AllEditItemInfo.get(position - 2));
                        defaultItemInfo.remove(AllItemInfo.get(position));
                        gv_adapter.notifyDataSetChanged(defaultItemInfo, editItemInfo);
                    } else {
                        // On the 40x30 paper the field rows are capped at six, so a seventh is
                        // refused before any view or list changes.
                        if (LabelPrintSettingActivity.this.position == 1 && defaultItemInfo.size() == 6) {
                            Toast.makeText(LabelPrintSettingActivity.this, "此纸张最多只能显示8条信息,请选择更大的纸张", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        iv.setVisibility(View.GONE);
                        iv_selected.setVisibility(View.VISIBLE);
                        iv_selected.setImageResource(R.drawable.square);
                        selectItem.add(labelShow.get(position));
                        // Maps cell to sample value by index minus two: cell 3 (会员价) appends
                        // AllEditItemInfo[1] "24.00元", and cell 8 (保质期) appends [6] "3天".
                        editItemInfo.add(AllEditItemInfo.get(position - 2));
                        defaultItemInfo.add(AllItemInfo.get(position));
                        gv_adapter.notifyDataSetChanged(defaultItemInfo, editItemInfo);
                    }
                    // Rows are blanked before being refilled so that the row dropped by a removal
                    // is empty while hidden.
                    EmptyData();
                    NotifyData();
                }
            }
        });

        // Registered statically on BarcodeActivity. Products chosen on the screen opened by
        // tv_addproduct come back here and are printed one by one.
        BarcodeActivity.setPrintListener(new BarcodeActivity.IPrint() {
            @Override
            public void print(ArrayList<ItemDisplay> itemList, BarcodeActivity context) {
                needContext = context;
                for (int j = 0; j < itemList.size(); j++) {
                    // An empty copy count means one label. A non-numeric fNum makes parseInt throw
                    // out of the listener.
                    int fNum = 1;
                    String fNumString = itemList.get(j).fNum;
                    if (TextUtils.isEmpty(fNumString)) {
                        fNum = 1;
                    } else {
                        fNum = Integer.parseInt(fNumString);
                    }

                    String labelPrintType = DbSQLite.GetSysParm("labelPrintType", "");
                    // Runs for every printer type. It fills the preview and editItemInfo from item
                    // j, so LabelUsbPrint and labelIPPrint1 then read that item's texts from
                    // tvList.
                    printOneway(itemList, j);
                    if ("USB".equals(labelPrintType)) {
                        LabelUsbPrint(position, tvList, itemList.get(j), fNum);
                    } else if ("IP".equals(labelPrintType)) {
                        LabelIpPrint(itemList, j, fNum);
                    } else if (!"Serial".equals(labelPrintType)) {
                        ShowAlertMessage.showAlertDialogUIMain("请先到标签打印机设置界面测试打印..", needContext, 0);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Negative ids give false without touching USB. Otherwise a throwaway USBPrinter, built with
     * the four-argument constructor, reports whether permission is held.
     */
    private boolean isHaveUSBPermission(int LabelProuctId, int LabelVendorId) {
        boolean isHavePermission = false;
        if (LabelProuctId < 0 || LabelVendorId < 0) {
            return isHavePermission;
        }
        USBPrinter printer = new USBPrinter(this, LabelProuctId, LabelVendorId, null);
        isHavePermission = printer.ishavePermission();
        return isHavePermission;
    }

    private void LabelUsbPrint(int position, ArrayList<TextView> tvList, ItemDisplay itemDisplay, int fNum) {
        // The default "0" stands for an unset printer, so either id left at "0" shows the setup
        // dialog instead of printing.
        String productId = DbSQLite.GetSysParm("LabelProuctId", "0");
        String vendorId = DbSQLite.GetSysParm("LabelVendorId", "0");
        if ("0".equals(productId) || "0".equals(vendorId)) {
            ShowAlertMessage.showAlertDialogUIMain("请先到标签打印机设置界面测试打印..", needContext, 0);
            return;
        }
        USBPrinter printer = new USBPrinter(needContext, Integer.parseInt(productId), Integer.parseInt(vendorId));
        if (!isHaveUSBPermission(Integer.parseInt(productId), Integer.parseInt(vendorId))) {
            return;
        }
        // The colour paper prints from the item fields through usbPrintLabel2 at 70x40, without
        // using the preview rows.
        if (position == 2) {
            printer.usbPrintLabel2(printer, 70, 40, 8, itemDisplay, fNum);
            return;
        }

        // Takes all seven row texts in order, including rows that NotifyData hid.
        ArrayList<String> asList = new ArrayList<>();
        for (int i = 0; i < tvList.size(); i++) {
            String str = tvList.get(i).getText().toString();
            asList.add(str);
        }
        int w = 0;
        int h = 0;
        if (position == 0) {//选中 60mm*40mm 热敏不干胶标签纸
            w = 60;
            h = 40;
        }
        if (position == 1) {//选中 40mm*30mm 热敏不干胶标签纸
            w = 40;
            h = 30;
        }
        // With w and h in millimetres and a multiplier of 8, the printer lays out the preview
        // rows, the name and the item code.
        printer.usbPrintLabel(printer, w, h, 8, asList, itemDisplay.ItemName, itemDisplay.ItemCode, fNum);
    }

    private void LabelIpPrint(ArrayList<ItemDisplay> itemList, int j, int fNum) {
        if (position == 2) {
            printAnotherWay(itemList, j);
            // The background image is removed before the layout is drawn to a bitmap. onResume
            // sets it again while position is 2.
            rl_printInfo_special.setBackgroundDrawable(null);
            LayoutToBitmap(rl_printInfo_special, rl_printInfo_special.getWidth(), rl_printInfo_special.getHeight()); // 70mm*38mm彩色标签纸
            labelIPPrint3(70, 40, itemList.get(j), fNum, 8);
        } else {
            if (position == 0) {//选中 60mm*40mm 热敏不干胶标签纸
                labelIPPrint1(60, 40, itemList.get(j), 8, tvList, fNum);
            }
            if (position == 1) {//选中 40mm*30mm 热敏不干胶标签纸
                labelIPPrint1(40, 30, itemList.get(j), 8, tvList, fNum);
            }
        }
    }


    /**
     * Sends TSPL TEXT commands rotated 180 degrees, so coordinates count back from the far corner.
     * With w=70, h=40 and mul=8: name at 456,248; specification at 456,192; unit at 280,72; VIP
     * price at 120,72; sale price at 160,192.
     */
    private void labelIPPrint3(int w, int h, ItemDisplay item, int fNum, int mul) {
        try {
            String ip = DbSQLite.GetSysParm("LabelPrintIP", "");
            if ("".equals(ip)) {
                ShowAlertMessage.showAlertDialogUIMain("请先到标签打印机设置界面测试打印..", needContext, 0);
                return;
            }
            String port = DbSQLite.GetSysParm("LabelPrintPort", "9100");
            TscWifiActivity tsc = new TscWifiActivity();
            tsc.openport(ip, Integer.parseInt(port));
            // The label height given to setup is two more than the paper height passed in.
            tsc.setup(w, h + 2, 4, 4, 0, 0, 0);
            tsc.clearbuffer();

            StringBuilder strbuild = new StringBuilder();
            strbuild.append("SET TEAR ON\n");
            // This fixed ASCII command goes as a String. The TEXT commands carrying product text
            // are encoded to GB2312 bytes so Chinese characters reach the printer's TSS24.BF2
            // font.
            tsc.sendcommand(strbuild.toString());

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            // Offsets are in millimetres times mul; subtracting 13 and 9 mm before scaling moves
            // the first line in from the paper edge.
            int xonset = (w - 13) * mul;
            int yonset = (h - 9) * mul;
            strbuild.append(xonset + "," + yonset); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.ItemName + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            int yonset2 = yonset - 7 * mul;
            strbuild.append(xonset + "," + yonset2); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.Specification + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            int yonset3 = yonset2 - mul * 15;
            strbuild.append(xonset - 22 * mul + "," + yonset3); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.UnitName + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            strbuild.append(xonset - 22 * mul - 20 * mul + "," + yonset3); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.VipPrice + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            strbuild.append(xonset - 22 * mul - 20 * mul + 5 * mul + "," + (yonset3 + mul * 15)); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.SalePrice + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            // fNum is passed as the label count. The port is closed only on success, because
            // exceptions jump straight to the catch blocks.
            tsc.printlabel(fNum, 1);
            tsc.clearbuffer();
            tsc.closeport();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the colour-label layout from item j, including a barcode image drawn at 300x60 from
     * the item code.
     */
    private void printAnotherWay(ArrayList<ItemDisplay> itemList, int j) {
        ItemDisplay item = itemList.get(j);
        tv_pro_name_special.setText(item.ItemName);
        tv_pro_num_special.setText(item.ItemCode);
        tv_pro_unit_special.setText(item.UnitName);
        tv_pro_standard_special.setText(item.Specification);
        tv_pro_price_special.setText(item.SalePrice + "");
        tv_pro_vipprice_special.setText(item.VipPrice + "");
        try {
            Ecoad ecoad = new Ecoad(300, 60);
            iv_num_special.setImageBitmap(ecoad.bitmap1(tv_pro_num_special.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only in initViews; printOneway and printAnotherWay each create their own local instance.
     */
    private Ecoad ecoad;

    /**
     * Rebuilds editItemInfo in the same order as defaultItemInfo. Each caption in defaultItemInfo
     * has a branch that adds exactly one value, so the two lists stay the same length for
     * NotifyData.
     */
    private Bitmap printOneway(ArrayList<ItemDisplay> itemList, int j) {
        tv_pro_name.setText(itemList.get(j).ItemName);
        tv_num.setText(itemList.get(j).ItemCode);
        try {
            Ecoad ecoad = new Ecoad(300, 40);
            iv_num.setImageBitmap(ecoad.bitmap1(tv_num.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editItemInfo.clear();
        for (int i = 0; i < defaultItemInfo.size(); i++) {
            if ("零售价:".equals(defaultItemInfo.get(i))) {
                editItemInfo.add(itemList.get(j).SalePrice + "");
            } else if ("会员价:".equals(defaultItemInfo.get(i))) {
                editItemInfo.add(itemList.get(j).VipPrice + "");
            } else if ("特价:".equals(defaultItemInfo.get(i))) {
                long itemId = itemList.get(j).ItemId;
                // A promotion price string wins. Otherwise a discount percentage is applied to the
                // sale price, for example SalePrice 25.0 with discount "80" gives 25.0*80/100 =
                // 20.0. With neither, the row shows 无.
                String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(itemId, 0L);
                if (TextUtils.isEmpty(minSpecPrice)) {
                    String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(itemId, 0L);
                    if (!TextUtils.isEmpty(minSpecDiscount)) {
                        double discount = (itemList.get(j).SalePrice) * (Double.parseDouble(minSpecDiscount)) / 100;
                        editItemInfo.add(discount + "");
                    } else {
                        editItemInfo.add("无");
                    }
                } else {
                    editItemInfo.add(minSpecPrice);
                }
            } else if ("生产日期:".equals(defaultItemInfo.get(i))) {
                // null, empty and the literal text "null" all print an empty value. Otherwise only
                // the first ten characters are kept, which requires at least ten characters.
                if (itemList.get(j).ProductionDate == null || "".equals(itemList.get(j).ProductionDate) || "null".equals(itemList.get(j).ProductionDate)) {
                    editItemInfo.add("");
                } else {
                    editItemInfo.add(itemList.get(j).ProductionDate.substring(0, 10));
                }
            } else if ("单位:".equals(defaultItemInfo.get(i))) {
                editItemInfo.add(itemList.get(j).UnitName + "");
            } else if ("规格:".equals(defaultItemInfo.get(i))) {
                editItemInfo.add(itemList.get(j).Specification + "");
            } else if ("保质期:".equals(defaultItemInfo.get(i))) {
                editItemInfo.add(itemList.get(j).ValidityDays + "天");
            }
        }
        NotifyData();
        // Draws the preview at its current laid-out size. createBitmap requires that width and
        // height are both above zero.
        return LayoutToBitmap(ll_printInfo, ll_printInfo.getWidth(), ll_printInfo.getHeight());
    }

    /**
     * Prints the name, the preview rows and a Code 128 barcode rotated 180 degrees. With w=60,
     * h=40 and mul=8 the name is at 480,320. Rows 0 and 1 go to y 280 at x 480 and 240, and rows 2
     * and 3 go to y 240. After seven rows y is 160, so the barcode sits at y 120.
     */
    private void labelIPPrint1(int w, int h, ItemDisplay item, int mul, ArrayList<TextView> tvList, int fNum) {
        try {
            String ip = DbSQLite.GetSysParm("LabelPrintIP", "");
            if ("".equals(ip)) {
                ShowAlertMessage.showAlertDialogUIMain("请先到标签打印机设置界面测试打印..", needContext, 0);
                return;
            }
            String port = DbSQLite.GetSysParm("LabelPrintPort", "9100");
            TscWifiActivity tsc = new TscWifiActivity();
            tsc.openport(ip, Integer.parseInt(port));
            tsc.setup(w, h + 2, 4, 4, 0, 0, 0);
            tsc.clearbuffer();

            StringBuilder strbuild = new StringBuilder();
            strbuild.append("SET TEAR ON\n");
            tsc.sendcommand(strbuild.toString());

            strbuild = new StringBuilder();
            strbuild.append("TEXT ");
            int xonset = w * mul;
            int yonset = h * mul;
            strbuild.append(xonset + "," + yonset); //文本坐标
            strbuild.append(",");
            strbuild.append("\"TSS24.BF2\",180,1,1,");
            strbuild.append("\"" + item.ItemName + "\"");
            strbuild.append("\n");
            tsc.sendcommand(strbuild.toString().getBytes("gb2312"));

            int count = tvList.size();
            for (int i = 0; i < count; i++) {
                String text = tvList.get(i).getText().toString();
                strbuild = new StringBuilder();
                strbuild.append("TEXT ");
                // Even entries start a new row h dots lower at the full x offset. Odd entries
                // share that row at half the x offset.
                if (i % 2 == 0) {
                    yonset -= h;//h一行高度
                    strbuild.append(xonset + "," + yonset); //文本坐标
                } else {
                    // same row as the previous entry, right half
                    strbuild.append(xonset / 2 + "," + yonset); //文本坐标
                }
                strbuild.append(",");
                strbuild.append("\"TSS24.BF2\",180,1,1,");
                strbuild.append("\"" + text + "\"");
                strbuild.append("\n");
                tsc.sendcommand(strbuild.toString().getBytes("gb2312"));
            }
            int y2 = yonset - h;//h一行高度
            // The 40x30 paper, identified by h being 30, uses a narrow-bar width of 2 instead of 3
            // so that the code fits.
            if (h == 30) {
                tsc.barcode(xonset, y2, "128", h, 1, 180, 2, 3, item.ItemCode);
            } else {
                tsc.barcode(xonset, y2, "128", h, 1, 180, 3, 3, item.ItemCode);
            }

            tsc.printlabel(fNum, 1);
            tsc.clearbuffer();
            tsc.closeport();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_labelshow:
                tv_labelshow.setBackgroundResource(R.drawable.rect_blue);
                tv_paperset.setBackgroundResource(R.drawable.rect_white_backline);
                gridView.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_paperset:
                tv_labelshow.setBackgroundResource(R.drawable.rect_white_backline);
                tv_paperset.setBackgroundResource(R.drawable.rect_blue);
                gridView.setVisibility(View.GONE);
                ll_paperset.setVisibility(View.VISIBLE);
                break;

            // Only shows a confirmation; the selected fields live only in this activity's lists.
            case R.id.ll_save:
                Toast.makeText(LabelPrintSettingActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_addproduct:
                // The page extra tells BarcodeActivity it was opened for label printing. Chosen
                // items come back through the listener set in initEvents.
                Intent newWindow = new Intent(getApplicationContext(), BarcodeActivity.class);
                newWindow.putExtra("page", "labelprint");
                startActivity(newWindow);
                break;

            case R.id.tvBack:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Renders the view as it is currently drawn onto a new ARGB_8888 bitmap of the given size.
     */
    private Bitmap LayoutToBitmap(View view, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Returns before super.onResume when the views are not yet bound.
        if (rl_printInfo_special == null) {
            return;
        }
        if (position == 2) {
            // Restores the colour-label background that LabelIpPrint removes before drawing the
            // layout to a bitmap.
            rl_printInfo_special.setBackgroundResource(R.drawable.label_info_special);
        }
        super.onResume();
    }

    /**
     * 压缩图片的
     */
    private Bitmap compressImage(Bitmap bitmap, int w, int h) {
        // Scales to exactly w by h and ignores the aspect ratio. For example 600x400 scaled to
        // 300x100 uses factors 0.5 and 0.25.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) w / width; //按固定大小缩放
        float scaleHeight = (float) h / height; //按固定大小缩放
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap compressedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return compressedBitmap;
    }
}

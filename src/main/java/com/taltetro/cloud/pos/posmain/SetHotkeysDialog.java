/*
 * Shows and edits the hotkey assignments kept in DbSQLite, pairing each Constant.name entry with a
 * stored key value in a grid through AllKeysItemAdapter. On creation it loads the stored values
 * and, when the set looks incomplete, reseeds the table from Constant.keyEvent/keyVaule. Save
 * reads the adapter's edits, rejects empty or disallowed values and duplicates, and writes the
 * changed rows in one transaction. Restore-default and cancel each ask first, then rewrite the
 * table with defaults or reload the stored values. After every change initData refills data and a
 * new adapter replaces the old one, so the grid shows what was applied.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.AllKeysItemAdapter;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemHotkey;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SetHotkeysDialog extends Dialog implements View.OnClickListener {


    private TextView tvBack;
    private TextView tv_commkeys;
    private TextView tv_allkeys;
    private TextView tv_defaultset;
    private TextView tv_keyset;
    private TextView tv_keysave;
    private TextView tv_keycancel;
    private GridView gv_allkeys;
    private PosMainActivity posMain;
    private ArrayList<ItemHotkey> data = new ArrayList<ItemHotkey>();
    private Context mContext;
    /**
     * Maps each new key value to the keyevent of the row it replaces; it is reused across saves
     * and cleared at the start of each write.
     */
    private HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
    private AllKeysItemAdapter allkeysAdapter;
    /**
     * Set by checkRepeat to the first duplicated value and read by saveKeyset for its message.
     */
    private String repeatKey;


    public SetHotkeysDialog(int themeResId, Context context, PosMainActivity posMain) {
        super(context, themeResId);
        this.posMain = posMain;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sethotkey);
        initViews();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tv_commkeys = (TextView) findViewById(R.id.tv_commkeys);
        tv_allkeys = (TextView) findViewById(R.id.tv_allkeys);
        tv_defaultset = (TextView) findViewById(R.id.tv_defaultkeys);
        tv_keyset = (TextView) findViewById(R.id.tv_keyset);
        tv_keysave = (TextView) findViewById(R.id.tv_keysave);
        tv_keycancel = (TextView) findViewById(R.id.tv_keyscancel);
        gv_allkeys = (GridView) findViewById(R.id.gv_allkeys);
        try {
            // Reading and possible reseeding share one transaction; on any exception it is rolled
            // back and the grid gets no adapter.
            DbSQLite.myBeginTransaction();
            String[] keysVule = DbSQLite.queryKeys();
            // A null in the last default slot is taken to mean the table is incomplete; all rows
            // are then deleted and rewritten pairwise as keyEvent[i] with keyVaule[i], and the
            // defaults are shown.
            if (keysVule[Constant.keyVaule.length - 1] == null) {
                DbSQLite.deleteKeys();
                for (int i = 0; i < Constant.keyVaule.length; i++)
                    DbSQLite.addHotKey(Constant.keyEvent[i], Constant.keyVaule[i]);
                keysVule = Constant.keyVaule;
            }
            DbSQLite.myCommitTransaction(); //提交事务
            initData(keysVule);
            allkeysAdapter = new AllKeysItemAdapter(mContext, data);
            gv_allkeys.setAdapter(allkeysAdapter);
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }


        tvBack.setOnClickListener(this);
        tv_commkeys.setOnClickListener(this);
        tv_allkeys.setOnClickListener(this);
        tv_defaultset.setOnClickListener(this);
        tv_keyset.setOnClickListener(this);
        tv_keysave.setOnClickListener(this);
        tv_keycancel.setOnClickListener(this);

    }

    /**
     * Builds one ItemHotkey per Constant.name entry with keysVule[i], so keysVule must be at least
     * as long as Constant.name.
     */
    private void initData(String[] keysVule) {
        data.clear();
        for (int i = 0; i < Constant.name.length; i++) {
            ItemHotkey itemHotKey = new ItemHotkey();
            itemHotKey.setKeyName(Constant.name[i]);
            itemHotKey.setKeyVaule(keysVule[i]);
            data.add(itemHotKey);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                this.dismiss();
                break;


            case R.id.tv_defaultkeys:
                //恢复默认设置
                setDefaultKeys();
                break;


            case R.id.tv_keysave:
                //保存设置
                saveKeyset();
                break;


            case R.id.tv_keyscancel:
                //取消设置
                cancelKeyset();
                break;

        }
    }

    private void cancelKeyset() {
        // The first button does nothing; the second reloads stored values, and the new adapter
        // drops any unsaved edits the old one held.
        ShowAlertMessage.showAlertDialogTwoBtn(mContext, "是否取消快捷键设置", 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String[] keysVule = DbSQLite.queryKeys();
                    initData(keysVule);
                    allkeysAdapter = new AllKeysItemAdapter(mContext, data);
                    gv_allkeys.setAdapter(allkeysAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "确定", false);
    }

    private void saveKeyset() {
        try {
            // Ignores a repeated tap so one save is not run twice.
            if (ButtonUtil.isOneFastDoubleClick()) {
                return;
            }
            //不允许设置为快捷键的字符
            String code_input = mContext.getResources().getString(R.string.code_input2);
            String[] keysVule = DbSQLite.queryKeys();
            // Entries the user did not touch are null and cleared ones are ""; the loop fills each
            // null from the stored value, so afterwards the array is a complete new set.
            String[] changekeyVaule = allkeysAdapter.getChangekeyVaule();
            for (int i = 0; i < keysVule.length; i++) {
                // Checks run in order: empty first, then any value contained in code_input.
                // Because the test is a substring match, a value found anywhere inside that string
                // is rejected, and "." gets its own message.
                if (changekeyVaule[i] != null && "".equals(changekeyVaule[i])) {//判断输入框数据是否为空
                    ShowAlertMessage.ShowAlertDialog(mContext, "快捷键设置不能为空,请检查!", 0);
                    return;
                } else if (changekeyVaule[i] != null && code_input.contains(changekeyVaule[i])) {//判断输入框数据是否为数字
                    if (".".equals(changekeyVaule[i])) {
                        ShowAlertMessage.ShowAlertDialog(mContext, "快捷键不能设置为" + changekeyVaule[i] + ",请检查!", 0);
                    } else {
                        ShowAlertMessage.ShowAlertDialog(mContext, "快捷键不能设置为数字,请检查!", 0);
                    }
                    return;
                } else {
                    if (changekeyVaule[i] == null) {
                        changekeyVaule[i] = keysVule[i];
                    }

                }
            }
            //检查快捷键设置重复
            boolean isRepeat = checkRepeat(changekeyVaule);
            // The error text names the first duplicate that checkRepeat found.
            if (isRepeat) {//检查快捷键是否重复
                ShowAlertMessage.ShowAlertDialog(mContext, "快捷键" + repeatKey + "设置重复,请检查!", 0);
                return;
            }

            //更新数据库
            hashMap.clear();
            DbSQLite.myBeginTransaction();
            for (int i = 0; i < changekeyVaule.length; i++) {
                // Only changed slots are written, and each row is found by its old value before
                // any update runs. Swapping [A,B] to [B,A] therefore maps B to A's keyevent and A
                // to B's, and neither lookup sees a half-applied change.
                if (!keysVule[i].equals(changekeyVaule[i])) {
                    int keyevent = DbSQLite.queryKeyEventByKeyVaule(keysVule[i]);

                    hashMap.put(changekeyVaule[i], keyevent);
                }
            }
            Iterator<Map.Entry<String, Integer>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                String key = next.getKey();
                int value = next.getValue();
                DbSQLite.updateHotKey(value, key);
            }
            DbSQLite.myCommitTransaction(); //提交事务
            // Rebuilding from the saved array gives the new adapter a fresh change buffer.
            initData(changekeyVaule);
            allkeysAdapter = new AllKeysItemAdapter(mContext, data);
            gv_allkeys.setAdapter(allkeysAdapter);
            Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Undoes any partial updates if a lookup or write fails.
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }
    }

    private void setDefaultKeys() {
        ShowAlertMessage.showAlertDialogTwoBtn(mContext, "是否恢复默认快捷键设置", 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The grid is switched to the defaults first, then the table is cleared and
                    // refilled with keyEvent[i] and keyVaule[i] pairs in one transaction.
                    initData(Constant.keyVaule);
                    allkeysAdapter = new AllKeysItemAdapter(mContext, data);
                    gv_allkeys.setAdapter(allkeysAdapter);
                    DbSQLite.myBeginTransaction();
                    DbSQLite.deleteKeys();
                    for (int i = 0; i < Constant.keyVaule.length; i++) {
                        DbSQLite.addHotKey(Constant.keyEvent[i], Constant.keyVaule[i]);
                    }
                    DbSQLite.myCommitTransaction(); //提交事务
                } catch (Exception e) {
                    DbSQLite.myRollbackTransaction();
                    e.printStackTrace();
                }
            }
        }, "确定", false);
    }

    /**
     * Adds each value to a set, and a set that does not grow means the value was seen earlier. For
     * ["F1","F2","F1"] the size stays 2 at index 2, so repeatKey becomes "F1" and the result is
     * true. The first duplicate in array order wins, and repeatKey is reset to "" on every call.
     */
    public boolean checkRepeat(String[] list) {
        repeatKey = "";
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < list.length; i++) {
            int size = set.size();
            set.add(list[i]);
            if (set.size() != size + 1) {
                Log.e("repeat", "repeatName=" + list[i]);
                repeatKey = list[i];
                return true;
            }
        }
        return false;
    }
}

/*
 * Lets the user pick a suspended bill, view its lines, and either reuse or delete it. onCreate
 * reads all suspended bill titles from DbSQLite, selects the first and loads its details. The
 * details go through billDetailList, the list shared with the detail adapter, and clicking a title
 * moves titleItemsAdpter.selectedIndex and reloads them. Reuse wipes the selected bill inside a
 * transaction and, on success, dismisses the dialog and calls the onFetchBill callback. Delete
 * asks for confirmation, removes the bill from the database and the title list, then repairs the
 * selection; both paths end by calling refreshFetch on the owning PosMainActivity.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;

import java.util.ArrayList;

/**
 *  取单界面
 */
public class PosmainFetchBillDialog extends Dialog {
    private static final String TAG = "PosmainFetchBillDialog";

    /**
     * Called only after a suspended bill has been wiped and its transaction committed.
     */
    private final onFetchBillListener pcallBack;
    private PosMainActivity posmain;
    private final Context pContext;
    private Button fetchBillReuse;
    private Button fetchBillDelete;
    private FetchBillDetailItemsAdpter detailItemsAdpter;
    private FetchBillTitleItemsAdpter titleItemsAdpter;

    /**
     * The same instance is passed to the detail adapter and to every detail load, so it is never
     * replaced.
     */
    private final ArrayList<SaleFlow>    billDetailList = new ArrayList<>();
    private ArrayList<String>   billTitleList;

    public interface onFetchBillListener {
        void onFetchBill() ;
    }

    public PosmainFetchBillDialog(PosMainActivity context, int theme, onFetchBillListener onFetchBill) {

        super(context, theme);
        this.setTitle(context.getString(R.string.FetchBillDialogTitle));
        this.posmain = context;
        this.pContext = context;
        this.pcallBack = onFetchBill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posmain_fetch_bill_dialog);

        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        try {
            // If reading fails, the exception is only printed and billTitleList stays null.
            this.billTitleList = DbSQLite.getAllSuspendedBillTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleItemsAdpter = new FetchBillTitleItemsAdpter(this.pContext, this.billTitleList);
        ListView billDetails = (ListView) findViewById(R.id.billDetailListView);
        detailItemsAdpter = new FetchBillDetailItemsAdpter(getContext(), this.billDetailList);
        //信息数据适配
        billDetails.setAdapter(detailItemsAdpter);

        ListView billTitles = (ListView) findViewById(R.id.billTitleListView);
        billTitles.setAdapter(titleItemsAdpter);
        billTitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // 被点击的项目同时被选择
                if (ButtonUtil.isFastDoubleClick()) return;

                // The selection is set before loading, so the title list redraws its highlight and
                // the details match the clicked row.
                titleItemsAdpter.selectedIndex = position;
                titleItemsAdpter.notifyDataSetChanged();
                onLoadBillDetail(position);
            }
        });
        //再次取出
        fetchBillReuse = (Button) findViewById(R.id.fetchBillReuse);
        fetchBillReuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 原单退货不允许挂单
                if (posmain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    String msg = pContext.getString(R.string.nosuspend);
                    ShowAlertMessage.ShowAlertDialog(pContext, msg, 0);
                    return;
                }
                if (ButtonUtil.isFastDoubleClick()) return;

                // 有需要重用的订单
                if (titleItemsAdpter.selectedIndex >= 0) {
                    // Runs only while a title is selected; -1 means none.
                    onConfirmBillDetail(titleItemsAdpter.selectedIndex);
                }
                // refreshFetch is called whether or not a bill was reused or the reuse succeeded.
                posmain.refreshFetch();
            }
        });

        //删除
        fetchBillDelete = (Button) findViewById(R.id.fetchBillDelete);
        fetchBillDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ButtonUtil.isFastDoubleClick()) return;
                // do delete
                if (billDetailList.size() <= 0) return;

                // Nothing is deleted while no bill lines are loaded; otherwise a confirmation
                // dialog decides, and only OK leads to doDelete.
                synchronized (view) {
                    String msg = pContext.getString(R.string.dodelete);
                    ShowAlertMessage.showAlertDialogTwoBtn(pContext,
                            msg, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    doDelete();
                                }
                            }, pContext.getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }, pContext.getString(R.string.CANCEL), false);
                }
            }
        });
        //默认选中第一个,并且加载数据
        if (billTitleList.size() > 0) {
            // Preselects the first title so its lines are visible as soon as the dialog opens.
            titleItemsAdpter.selectedIndex = 0;
            titleItemsAdpter.notifyDataSetInvalidated();
            onLoadBillDetail(0);
        }
    }

    private void doDelete() {
        String billNo = null;
        try {
            if (titleItemsAdpter.selectedIndex >= 0) {
                // The database row is deleted before the title leaves the list, since both use the
                // same index; billNo keeps the removed title for the log entry.
                DbSQLite.deleteSuspendedBill(billTitleList.get(titleItemsAdpter.selectedIndex));
                billNo = billTitleList.remove(titleItemsAdpter.selectedIndex);
                // Repairs the selection after removal: an empty list gives -1, and removing the
                // last row moves it back one. With three titles and row 2 selected it becomes 1;
                // removing row 1 of three keeps 1, which now names the former row 2.
                if (billTitleList.size() == 0) titleItemsAdpter.selectedIndex = -1;
                else if (billTitleList.size() == titleItemsAdpter.selectedIndex) {
                    titleItemsAdpter.selectedIndex--;
                }
            }
            titleItemsAdpter.notifyDataSetChanged();
            // If a selection remains, its details are reloaded; otherwise the detail list is
            // cleared so no lines of the deleted bill stay on screen.
            if (titleItemsAdpter.selectedIndex >= 0) {
                onLoadBillDetail(titleItemsAdpter.selectedIndex);
            } else {
                billDetailList.clear();
                detailItemsAdpter.notifyDataSetChanged();
            }
            Context context = getContext();
            // The operation log is written only when the dialog's context is the main activity,
            // and a null member code is logged as a single space.
            if (context instanceof PosMainActivity) {
                PosMainActivity mainActivity = (PosMainActivity)context;
                SissLog.writePosOperLog("挂单", billNo, "", 0D,
                        0D, mainActivity.mBillInfo.MemberInfo.MemberCode==null?" ":mainActivity.mBillInfo.MemberInfo.MemberCode, "删除挂单", "");

            }
            // The dialog closes itself once no suspended bills remain.
            if (billTitleList.size() == 0) {
                this.dismiss();
            }
            posmain.refreshFetch();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    private void onConfirmBillDetail(final int index) {
        // With no titles there is nothing to reuse, so no transaction is started.
        if (this.billTitleList.size() == 0) {
            return;
        }
        synchronized (fetchBillReuse) {
            // The wipe runs inside a transaction that is committed only when wipeSuspendedBill
            // returns true, and rolled back on false or on any exception.
            try {
                //取出重用
                DbSQLite.myBeginTransaction();
                if (DbSQLite.wipeSuspendedBill(billTitleList.get(index))){
                    DbSQLite.myCommitTransaction();
                    // Dismisses before calling back, so the callback runs with this dialog already
                    // closed.
                    dismiss();
                    pcallBack.onFetchBill();
                } else {
                    DbSQLite.myRollbackTransaction();
                    ShowAlertMessage.ShowAlertDialog(getContext(), R.string.Failure, 3, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                DbSQLite.myRollbackTransaction();

                ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
            }
        }
    }

    private void onLoadBillDetail(final int index) {
        //加载数据 为正数的话
        if (index >= 0) {
            // A negative index skips the database read but still refreshes the detail adapter.
            try {
                DbSQLite.getSuspendedBillDetail(billTitleList.get(index), billDetailList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        detailItemsAdpter.notifyDataSetChanged();
    }

}

package com.taltetro.cloud.pos.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltetro.cloud.pos.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.taltetro.cloud.pos.PosTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the sheet, report and shift screens: dialogs, pop-ups and cells. */
public final class SheetSteps {
    /**
     * Indexed by digit, so KEYS[ch - '0'] is the key for that digit.
     */
    private static final int[] KEYS = {R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3,
            R.id.buttonNum4, R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9};

    private SheetSteps() {
    }

    /** the latest showing dialog of the class, or null */
    public static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog and skips dismissed ones.
        for (int i = all.size() - 1; i >= 0; i--)
            if (cls.isInstance(all.get(i)) && all.get(i).isShowing())
                return cls.cast(all.get(i));
        return null;
    }

    /** taps the button with this text on the latest showing alert */
    public static void press(String text) {
        // With no alert showing this is null, and getButton throws.
        AlertDialog alert = shown(AlertDialog.class);
        // -3, -2 and -1 are BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE.
        for (int which = -3; which <= -1; which++) {
            Button b = alert.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
                b.performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** taps a cell of a list row and types the value on the number board that opens */
    public static void typeInCell(ListView list, int row, int cellId, String value) {
        // getChildAt counts from the first visible row, so the row must be on screen or this is
        // null.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(cellId).performClick();
        // The number board is the latest pop-up, opened by the tap above.
        View board = popup().getContentView();
        for (char ch : value.toCharArray())
            board.findViewById(ch == '.' ? R.id.buttonDot : KEYS[ch - '0']).performClick();
        board.findViewById(R.id.buttonSure).performClick();
        idle(300);
    }

    /** picks the row of the latest choice list dialog (vendor, operator, brand...) whose text holds the name */
    public static void pickField(String name) {
        ListView list = shown(CommonFieldDialog.class).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not CommonFieldModel are passed over, and the first match wins.
            if (row instanceof com.taltetro.cloud.pos.stock.model.CommonFieldModel
                    && ((com.taltetro.cloud.pos.stock.model.CommonFieldModel) row).name.contains(name)) {
                list.performItemClick(null, i, 0);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** in the item choice dialog picks the category, searches it for the text, ticks every row found and confirms */
    public static void chooseItems(String category, String filter) {
        ItemChoiceDialog choice = shown(ItemChoiceDialog.class);
        ListView classes = choice.findViewById(R.id.itemClassListView);
        for (int i = 0; i < classes.getAdapter().getCount(); i++)
            if (((ItemClassDisplay) classes.getAdapter().getItem(i)).Name.equals(category))
                classes.performItemClick(classes.getChildAt(i - classes.getFirstVisiblePosition()), i, 0);
        idle(300);
        ((android.widget.TextView) choice.findViewById(R.id.itemFilter)).setText(filter);
        ListView items = choice.findViewById(R.id.itemDetailListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            items.performItemClick(null, i, 0);
        idle(600);
        choice.findViewById(R.id.btnOK).performClick();
        idle(600);
    }
}

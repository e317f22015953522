/*
 * Builds the unit list of a choose sheet from the database each time its view is created.
 * newInstance keeps the side, the two table names and the current unit in the arguments;
 * onCreateView queries the units in the current language, checks the current one and hands a
 * tapped unit to the listener. The listener is a plain field, not an argument, so until
 * setUnitItemClickListener is called taps are ignored.
 */
package panel;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.calculator2.activity.unit.UnitConvertBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.WindowUtils;
import database.LanguageDbHelper;
import fenteto.UnitData;

/**
 * The list of a category's units in the choose-unit sheet, with the side's current unit checked.
 * A tap hands the unit to the listener as a selection (type 1) of that side.
 */
public class ChooseUnitPanel extends Fragment {
    private static final String KEY_SIDE = "side";
    private static final String KEY_RATE_TABLE = "rate_table";
    private static final String KEY_TRANSLATION_TABLE = "translation_table";
    private static final String KEY_CURRENT = "current";
    private UnitConvertBaseActivity.ItemSelectListener listener;

    /** side is 0 for the source and 1 for the destination; the other side's name is null. */
    public static ChooseUnitPanel newInstance(int side, String rateTable, String translationTable,
            String srcUnitName, String dstUnitName) {
        ChooseUnitPanel panel = new ChooseUnitPanel();
        Bundle args = new Bundle();
        args.putInt(KEY_SIDE, side);
        args.putString(KEY_RATE_TABLE, rateTable);
        args.putString(KEY_TRANSLATION_TABLE, translationTable);
        // Only the chosen side's value is kept; the loop compares it with each unit's code, so the
        // caller must pass a code here.
        args.putString(KEY_CURRENT, side == 0 ? srcUnitName : dstUnitName);
        panel.setArguments(args);
        return panel;
    }

    public void setUnitItemClickListener(UnitConvertBaseActivity.ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int side = args.getInt(KEY_SIDE);
        final List<UnitData.Item> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int checked = -1;
        // The cursor yields code, rate as text and name in columns 0, 1 and 2; try-with-resources
        // closes it once the rows are copied.
        try (Cursor cursor = LanguageDbHelper.queryUnits(requireContext(), args.getString(KEY_RATE_TABLE),
                args.getString(KEY_TRANSLATION_TABLE), WindowUtils.getCurrentLanguageCode(requireContext()))) {
            while (cursor.moveToNext()) {
                UnitData.Item item = new UnitData.Item();
                item.setCode(cursor.getString(0));
                // Text that is not a number makes parseDouble throw, and the view is not built.
                item.setRate(Double.parseDouble(cursor.getString(1)));
                item.setName(cursor.getString(2));
                item.setType(1);
                item.setSelected(item.getCode().equals(args.getString(KEY_CURRENT)));
                if (item.isSelected()) {
                    // The index is taken before the add, so the third row gives 2; if several
                    // codes match, the last one wins.
                    checked = items.size();
                }
                items.add(item);
                names.add(item.getName());
            }
        }
        // The list is made in code and is the whole view; no layout is inflated.
        ListView list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            list.setItemChecked(checked, true);
            // setSelection scrolls the checked row into view, which a long list needs.
            list.setSelection(checked);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // items and names grow together, so the tapped position indexes the matching
                    // unit.
                    listener.onItemSelected(side, items.get(position), 1);
                }
            }
        });
        return list;
    }
}

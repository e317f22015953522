package panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.calculator2.activity.BaseConvertActivity;
import com.oneplus.calculator.R;

import java.util.ArrayList;

import fenteto.UnitData;

/**
 * A picker over a given list of items (the number bases), the current one of the side being
 * chosen checked. A pick goes to the listener as onItemClick(type, item, 1). The items are kept in
 * the arguments by name and code, so a restored panel lists them again.
 */
public class ChooseCurrencyPanel extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_SRC_NAME = "src_name";
    private static final String ARG_DST_NAME = "dst_name";
    private static final String ARG_NAMES = "names";
    private static final String ARG_CODES = "codes";

    private BaseConvertActivity.OnBaseItemClickListener itemClickListener;

    /**
     * type 0 chooses the source (srcName is the current one), 1 the destination (dstName). The
     * items come already named in the language.
     */
    public static ChooseCurrencyPanel newInstance(int type, String srcName, String dstName,
                                                  ArrayList<UnitData.Item> items, String languageCode) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (UnitData.Item item : items) {
            names.add(item.getName());
            codes.add(item.getCode());
        }
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_SRC_NAME, srcName);
        args.putString(ARG_DST_NAME, dstName);
        args.putStringArrayList(ARG_NAMES, names);
        args.putStringArrayList(ARG_CODES, codes);
        ChooseCurrencyPanel panel = new ChooseCurrencyPanel();
        panel.setArguments(args);
        return panel;
    }

    public void setCurrencyItemClickListener(BaseConvertActivity.OnBaseItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.currency_choose_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int type = args.getInt(ARG_TYPE);
        ArrayList<String> names = args.getStringArrayList(ARG_NAMES);
        ArrayList<String> codes = args.getStringArrayList(ARG_CODES);
        ListView list = view.findViewById(R.id.currency_choose_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.currency_choose_item,
                R.id.currency_choose_name, names));
        int current = names.indexOf(type == 1 ? args.getString(ARG_DST_NAME) : args.getString(ARG_SRC_NAME));
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (itemClickListener != null) {
                UnitData.Item item = new UnitData.Item();
                item.setName(names.get(position));
                item.setCode(codes.get(position));
                itemClickListener.onItemClick(type, item, 1);
            }
        });
    }
}

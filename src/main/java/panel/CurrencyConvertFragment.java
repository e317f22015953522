/*
 * Shows every stored currency for one side of the converter and reports a pick. newInstance keeps
 * the side, the local-first choice, the local, source and destination codes and the menu choice in
 * the arguments; onViewCreated reads them, sets up the toolbar, loads the items, checks the
 * current one and wires taps. The two listeners are plain fields, not arguments, and each is
 * checked for null when used, so a pick or menu tap before they are set does nothing.
 */
package panel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.calculator2.activity.ExchangeRateActivity;
import com.oneplus.calculator.R;

import java.util.List;
import java.util.Locale;

import app.fenteto.ExchangeRateData;

/**
 * The currency picker of the converter's bottom sheet: every stored currency, sorted by name, the
 * current one of the side being chosen checked. A pick goes to the item listener as
 * onItemClick(type, item, 1); the toolbar's cancel item goes to the menu listener.
 */
public class CurrencyConvertFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_LOCAL_FIRST = "local_first";
    private static final String ARG_LOCAL_NAME = "local_name";
    private static final String ARG_SRC_NAME = "src_name";
    private static final String ARG_DST_NAME = "dst_name";
    private static final String ARG_HIDE_MENU = "hide_menu";

    /**
     * Each listener is looked up at tap time, so setting it after the view exists still takes
     * effect.
     */
    private ExchangeRateActivity.OnCurrencyItemClickListener itemClickListener;
    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    /**
     * type 0 chooses the source (srcName is the current one), 1 the destination (dstName). With
     * localFirst the local currency heads the list; hideMenu leaves the toolbar without its menu.
     */
    public static CurrencyConvertFragment newInstance(int type, boolean localFirst, String localCurrencyName,
                                                      String srcName, String dstName, boolean hideMenu) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_LOCAL_FIRST, localFirst);
        args.putString(ARG_LOCAL_NAME, localCurrencyName);
        args.putString(ARG_SRC_NAME, srcName);
        args.putString(ARG_DST_NAME, dstName);
        args.putBoolean(ARG_HIDE_MENU, hideMenu);
        CurrencyConvertFragment fragment = new CurrencyConvertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCurrencyItemClickListener(ExchangeRateActivity.OnCurrencyItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.currency_choose_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int type = args.getInt(ARG_TYPE);
        // Any type other than 1 is treated as the source side.
        String current = type == 1 ? args.getString(ARG_DST_NAME) : args.getString(ARG_SRC_NAME);

        Toolbar toolbar = view.findViewById(R.id.currency_choose_toolbar);
        // The layout is the one ChooseCurrencyPanel inflates, where the toolbar is left as the
        // layout has it; this fragment makes it visible itself.
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.currency_choose_title);
        if (!args.getBoolean(ARG_HIDE_MENU)) {
            toolbar.inflateMenu(R.menu.currency_choose_menu);
            // With no listener the lambda returns false, so the menu item counts as not handled.
            toolbar.setOnMenuItemClickListener(item ->
                    menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item));
        }

        // The default locale goes in as text, e.g. "en_US", together with the local currency and
        // whether it leads.
        List<ExchangeRateData.ExchangeRateItem> items = ExchangeRateData.loadItems(requireContext(),
                Locale.getDefault().toString(), args.getString(ARG_LOCAL_NAME), args.getBoolean(ARG_LOCAL_FIRST));
        ListView list = view.findViewById(R.id.currency_choose_list);
        // The base adapter writes each item's toString into the name view; getView then replaces
        // it with the name and fills the code view.
        list.setAdapter(new ArrayAdapter<ExchangeRateData.ExchangeRateItem>(requireContext(),
                R.layout.currency_choose_item, R.id.currency_choose_name, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ExchangeRateData.ExchangeRateItem item = getItem(position);
                ((TextView) row.findViewById(R.id.currency_choose_name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.currency_choose_code)).setText(item.getCurrencyName());
                return row;
            }
        });
        // The loop does not stop at a match, so if two rows share the code the later one is
        // checked and scrolled to last.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getCurrencyName(), current)) {
                list.setItemChecked(i, true);
                list.setSelection(i);
            }
        }
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (itemClickListener != null) {
                // The captured items list is the adapter's list, so the position picks the same
                // item the row shows.
                itemClickListener.onItemClick(type, items.get(position), 1);
            }
        });
    }
}

package panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.panel.COUIPanelFragment;
import com.oneplus.calculator.R;

/**
 * The main panel of a choose sheet: a title over the list fragment it is given, which it holds
 * under the tag "FRAGMENT_TAG" so the owner can find it again after a restore.
 */
public class ConvertPanelFragment extends COUIPanelFragment {
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    private static final String KEY_TITLE = "title";
    private Fragment childPanel;

    /** titleRes -1 shows no title. */
    public static ConvertPanelFragment newInstance(int titleRes) {
        ConvertPanelFragment fragment = new ConvertPanelFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleRes);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChildPanel(Fragment panel) {
        childPanel = panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.convert_panel_fragment, container, false);
        int title = getArguments() == null ? -1 : getArguments().getInt(KEY_TITLE, -1);
        TextView titleView = view.findViewById(R.id.panel_title);
        if (title == -1) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager brings the list back itself.
        if (childPanel != null && getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.panel_content, childPanel, FRAGMENT_TAG)
                    .commitNow();
        }
    }
}

package widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.text.Selection;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Display line that holds editable text and a selection. With no selection getSelectionStart
 * gives -1, and setting the text clears the selection. A long press opens a menu. The menu is
 * built by onCreateMenu, keeps only the items whose ids getAllMenuIds offers, and sends a click to
 * the subclass when it is a MenuItem.OnMenuItemClickListener; an item the subclass leaves
 * unhandled gets the text view's own action (select all, cut, copy).
 */
public class AutoSizeTextView extends AppCompatTextView {
    public boolean contextMenuShown = false;

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr == 0 ? android.R.attr.textViewStyle : defStyleAttr);
    }

    public boolean onCreateMenu(MenuInflater inflater, Menu menu) {
        return onPrepareMenu(menu);
    }

    public boolean onPrepareMenu(Menu menu) {
        return true;
    }

    public Set<Integer> getAllMenuIds() {
        return new HashSet<>();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        onCreateMenu(new MenuInflater(getContext()), menu);
        Set<Integer> allowed = getAllMenuIds();
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            if (!allowed.contains(item.getItemId())) {
                menu.removeItem(item.getItemId());
            } else {
                item.setOnMenuItemClickListener(this::onMenuItemSelected);
            }
        }
        contextMenuShown = menu.size() > 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            contextMenuShown = false;
        }
    }

    public final boolean onMenuItemSelected(MenuItem item) {
        contextMenuShown = false;
        if (this instanceof MenuItem.OnMenuItemClickListener
                && ((MenuItem.OnMenuItemClickListener) this).onMenuItemClick(item)) {
            return true;
        }
        return onTextContextMenuItem(item.getItemId());
    }

    public void setSelection(int index) {
        setSelectionRange(index, index);
    }

    public void setSelectionRange(int start, int end) {
        int length = length();
        if (getEditableText() != null) {
            Selection.setSelection(getEditableText(), Math.max(0, Math.min(start, length)),
                    Math.max(0, Math.min(end, length)));
        }
    }

    /**
     * Closes the long-press menu; true when it was open.
     */
    public boolean stopActionModeOrContextMenu() {
        if (contextMenuShown) {
            contextMenuShown = false;
            Activity activity = getActivity();
            if (activity != null) {
                activity.closeContextMenu();
            }
            return true;
        }
        return false;
    }

    public final Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

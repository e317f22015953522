/*
 * Shows the calculator formula at a text size chosen between a computed maximum and minimum so the
 * text fits the measured width, and offers a context menu for copy, cut, paste and memory recall.
 * The constructor derives the pixel sizes and step from styled attributes, font scale and window
 * queries. onMeasure stores the available width and asks getAutoSizedTextSize for the largest
 * fitting size, which setTextSizeInternal applies and reports to the size listener. Clipboard
 * changes while attached update long-clickability. Cut, paste and recall are handed to the
 * ContextMenuClickListener, which must be set before copy or memory recall run.
 */
package com.android.calculator2.ui.widget.google;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.android.calculator2.CalculatorApplication;
import com.oneplus.calculator.R;

import app.settings.CalculatorFragment;

import app.util.DensityUtils;
import app.util.FeatureFlags;
import app.util.FeatureFlags2;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.StatisticsUtils;
import app.util.WindowUtils;

import widget.AutoSizeTextView;

import java.util.HashSet;
import java.util.Set;


import text.SelectionTextHelper;

public class CalculatorFormula extends AutoSizeTextView implements MenuItem.OnMenuItemClickListener,
        ClipboardManager.OnPrimaryClipChangedListener{
  public interface TextSizeChangeListener {
    void onTextSizeChanged(TextView textView, float oldSize);
  }

  // Menu items offered in the formula's context menu.
  public static final Set allowedMenuIds;
  static {
    allowedMenuIds = new HashSet();
    allowedMenuIds.add(android.R.id.selectAll);
    allowedMenuIds.add(android.R.id.cut);
    allowedMenuIds.add(android.R.id.copy);
    allowedMenuIds.add(R.id.memory_recall);
    allowedMenuIds.add(R.id.menu_paste);
  }

  public final ClipboardManager clipboardManager;

  public final TextPaint textPaint;
  /**
   * Pixel sizes after all scaling; textStepSize is the increment of the fitting search.
   */
  public final float maxTextSize;
  public final float minTextSize;
  public final float textStepSize;
  public final boolean autoSizeText;
  /**
   * Width inside the horizontal padding from the latest onMeasure; -1 until then, which makes
   * getAutoSizedTextSize return the current size.
   */
  public int availableWidth;

  // View attributes
  public final boolean cursorVisible;
  public final boolean menuEnabled;

  /**
   * Notified only through setTextSizeInternal with notifyListener true, and only when the size
   * really changes.
   */
  public TextSizeChangeListener textSizeChangeListener;

  public CalculatorFragment.DisplayMemoryOperationsListener memoryOperationsListener;
  public ContextMenuClickListener contextMenuClickListener;

  /**
   * Non-zero only in the aspect type 3 case below; when positive it replaces the line-height based
   * minimum height on first measure.
   */
  public int minHeight = 0;

  public CalculatorFormula(Context context) {
    this(context, null);
  }

  public CalculatorFormula(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CalculatorFormula(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    availableWidth = -1;
    minHeight = 0;

    textPaint = new TextPaint();
    clipboardManager = (ClipboardManager) CalculatorApplication.getStoredAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

    TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.CalculatorFormula, defStyleAttr, 0 /* defStyleRes */ );

    int layoutType = WindowUtils.getWindowLayoutType(getContext());
    // Font scale is capped at 1.35, and later branches may lower it to 1.15 or 1.0; e.g. a font
    // scale of 2.0 becomes 1.35, then 1.15 under zoom density.
    float dimens = Math.min(context.getResources().getConfiguration().fontScale, 1.35f);
    int[] activityContainerSizes = WindowUtils.getWindowSize(getContext());
    float cur_x = 1.0f;
    float densiyDpSize;

    // The scale factor depends on the window layout type.
    if (layoutType != 0) {
      if (layoutType == 1) {
        densiyDpSize = LayoutUtils.getHeightScale(getContext()) * 0.82f;
      } else if (layoutType == 6 || layoutType == 7 || layoutType == 8) {
        int[] tabletContainerSizes = LayoutUtils.getWindowSize(getContext(), false);
        boolean landFlag = LayoutUtils.isLandscape(getContext(), tabletContainerSizes);
        // For layout types 6 to 8 the scale comes from the container's second size in dp: divided
        // by 480 in landscape, or by 600 minus 0.1 otherwise, with a floor of 0.4; e.g. 900 dp in
        // portrait gives 1.5 - 0.1 = 1.4.
        int tabletWidthInDp = DensityUtils.pxToDp(getContext(), tabletContainerSizes[1]);
        if (landFlag) {
          densiyDpSize = tabletWidthInDp * 1.0f / 480.0f;
        } else {
          densiyDpSize = tabletWidthInDp * 1.0f / 600.0f - 0.1f;
        }
        if (densiyDpSize < 0.4f) {
          densiyDpSize = 0.4f;
        }
      } else {
        densiyDpSize = 1.0f;
      }
    } else {
      if (WindowUtils.isScreenHeightSmall(getContext())) {
        dimens = Math.min(dimens, 1.15f);
      } else if (FeatureFlags.isPortraitFullWindow(context)) {
        dimens = Math.min(dimens, 1.0f);
      }
      densiyDpSize = 1.0f;
    }

    // Cleared only for aspect type 3 under zoom density, which sends the size choice below to the
    // old-size resources.
    boolean useDefaultSizes = true;
    if (FeatureFlags.shouldApplyZoomDensity(getContext())) {
      int cardLevel = FeatureFlags.getAspectType(getContext());
      if (cardLevel == 1) {
        cur_x = LayoutUtils.getPortraitScaleRatio(getContext());
        // A font scale above 1.5 replaces the portrait ratio with the landscape ratio.
        if (context.getResources().getConfiguration().fontScale > 1.5f) {
          cur_x = LayoutUtils.getLandscapeScaleRatio(getContext());
        }
      } else if (cardLevel == 3) {
        double[] activitySizes = WindowUtils.getCardSizeRatios(getContext());
        if (activitySizes.length == 3 && activitySizes[1] < 520.0d) {
          minHeight = 200;
        }
        useDefaultSizes = false;
      }
      dimens = Math.min(dimens, 1.15f);
    }

    int screenHeightInDp = DensityUtils.pxToDp(context, WindowUtils.getScreenHeight(context));
    float baseMaxTextSize;
    float baseMinTextSize;
    if (layoutType != 6 && layoutType != 7 && layoutType != 8
            && (!FeatureFlags.shouldApplyZoomDensity(getContext()) || useDefaultSizes)) {
      // Tall screens (at least 712 dp) read attribute indexes 2 and 4, falling back to the current
      // text size; below 680 dp cur_x is forced to 0.8, overriding any ratio set above.
      if (screenHeightInDp >= 712) {
        baseMaxTextSize = a.getDimension(2, getTextSize());
        baseMinTextSize = a.getDimension(4, getTextSize());
      } else {
        if (screenHeightInDp < 680) {
          cur_x = 0.8f;
        }
        baseMaxTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_max_text_size);
        baseMinTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_min_text_size);
      }
    } else {
      if (FeatureFlags.shouldApplyZoomDensity(getContext())) {
        cur_x = LayoutUtils.getLandscapeScaleRatio(getContext());
      }
      baseMaxTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_max_text_size);
      baseMinTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_min_text_size);
    }

    int[] activitySizes = LayoutUtils.getWindowSize(getContext(), true);
    int multiWindowHeightDpSize = DensityUtils.pxToDp(getContext(), activitySizes[1]);
    float maxTextScale;
    float minTextScale;
    if (WindowUtils.isInMultiWindow(getContext())) {
      maxTextScale = 0.6666667f;
      minTextScale = 0.45833334f;
    } else if (layoutType != 4 && layoutType != 3
            || DensityUtils.pxToDp(getContext(), activityContainerSizes[1]) > 686) {
      if (!FeatureFlags.isTabletDevice()) {
        // Outside tablet devices, short windows get fixed scales: at most 200 dp gives 0.26 and
        // 0.25, at most 260 dp gives 0.35 for both.
        if (multiWindowHeightDpSize <= 200) {
          maxTextScale = 0.26086956f;
          minTextScale = 0.25f;
        } else {
          if (multiWindowHeightDpSize <= 260) {
            maxTextScale = 0.35f;
          } else {
            maxTextScale = densiyDpSize;
          }
          minTextScale = maxTextScale;
        }
      } else {
        maxTextScale = densiyDpSize;
        minTextScale = maxTextScale;
      }
    } else {
      dimens = Math.min(dimens, 1.0f);
      maxTextScale = 0.7777778f;
      minTextScale = 0.84210527f;
    }

    // E.g. cur_x 1, dimens 1.0 and densiyDpSize 1 give a textScale of 1, so with both scales 1 and
    // bases of 64 and 32 px the sizes stay 64 and 32.
    float textScale = cur_x * dimens * densiyDpSize;
    maxTextSize = maxTextScale * textScale * baseMaxTextSize;
    minTextSize = minTextScale * textScale * baseMinTextSize;
    // Attribute index 5 defaults to a third of the scaled range, and either value is then
    // multiplied by textScale; with the sizes above, (64 - 32) / 3 ≈ 10.67 px.
    textStepSize = textScale * a.getDimension(5, (maxTextSize - minTextSize) / 3.0f);
    autoSizeText = a.getBoolean(1, true);
    cursorVisible = a.getBoolean(0, true);
    menuEnabled = a.getBoolean(3, true);
    // Every attribute is read before the array is recycled.
    a.recycle();

    // A hidden cursor also stops the view from taking focus in touch mode.
    if (!cursorVisible) {
      setCursorVisible(false);
      setFocusableInTouchMode(false);
    }
  }

  @Override
  public boolean onPrepareMenu(Menu menu) {
    // Paste is enabled only for non-empty clipboard text, and recall only when the listener
    // reports a stored value.
    final boolean canPaste = hasClipboardText();
    final boolean canRecall = hasMemoryValue();
    MenuItem paste = menu.findItem(R.id.menu_paste);
    MenuItem memoryRecall = menu.findItem(R.id.memory_recall);
    paste.setEnabled(canPaste);
    memoryRecall.setEnabled(canRecall);
    return true;
  }

  @Override
  public boolean onCreateMenu(final MenuInflater inflater, final Menu menu) {
    inflater.inflate(R.menu.menu_formula, menu);
    // The freshly inflated items get their enabled states from onPrepareMenu.
    return onPrepareMenu(menu);
  }

  public void setFormulaText(CharSequence text) {
    // Under the domestic flag, the content description is the text passed through
    // processMinusSigns rather than the raw text.
    if (FeatureFlags2.isDomesticFlag()) {
      setContentDescription(WindowUtils.processMinusSigns(text.toString(), getContext()));
    }
    // EDITABLE is what lets copyToClipboard read the selection from getEditableText.
    setText(text, BufferType.EDITABLE);
  }

  @Override
  public Set<Integer> getAllMenuIds() {
    // A disabled menu yields a fresh empty set; otherwise the shared static set is returned.
    if (!menuEnabled) {
      return new HashSet<Integer>();
    }
    return allowedMenuIds;
  }

  public float getMinimumTextSize() {
    return minTextSize;
  }

  public final void copyToClipboard(String action) {
    Editable editable = getEditableText();
    // Only the selected range is copied; with no editable text the clip holds an empty string.
    String text = editable == null ? "" : SelectionTextHelper.getSelectedText(editable, getSelectionStart(), getSelectionEnd(), false);
    // A non-null URI from the listener is attached to the clip item next to the text.
    Uri clipUri = contextMenuClickListener.getClipUri();

    ClipData.Item item;
    if (clipUri == null) {
      item = new ClipData.Item(text);
    } else {
      item = new ClipData.Item(text, null, clipUri);
    }
    ClipData clipData = new ClipData(action, new String[]{"text/plain"}, item);
    clipboardManager.setPrimaryClip(clipData);
  }

  public final boolean copySelection() {
    // Returning false without a selection lets the menu click fall through to default handling.
    if (hasSelection()) {
      copyToClipboard("calculator copy");
      WindowUtils.makeCustomToast(getContext(), getContext().getString(
              R.string.copy_toast_text)).show();
      StatisticsUtils.logFormEvent(getContext(), "input_operating_copy", 1);
      return true;
    }
    return false;
  }

  public final void cutSelection() {
    // Nothing is removed here; onCut is left to remove the selected text.
    if (hasSelection() && contextMenuClickListener != null) {
      copyToClipboard("calculator cut");
      WindowUtils.makeCustomToast(getContext(), getContext().getString(
              R.string.cut_toast_text)).show();
      StatisticsUtils.logFormEvent(getContext(), "input_operating_cut", 1);
      if (contextMenuClickListener != null) {
        contextMenuClickListener.onCut();
      }
    }
  }

  /**
   * Steps up from the minimum and returns the last size whose text width fits; e.g. min 32, max
   * 64, step 12 tries 44, 56 and 64, and if 56 is too wide it returns 44. If even the first step
   * overflows it returns the minimum, and if every step fits it returns the maximum.
   */
  public float getAutoSizedTextSize(CharSequence text) {
    if (availableWidth < 0 || maxTextSize <= minTextSize) {
      return getTextSize();
    }
    float textSize = minTextSize;
    // Measures with a copy of the view's paint so typeface and other settings match without
    // touching the view's own paint.
    textPaint.set(getPaint());
    while (textSize < maxTextSize) {
      textPaint.setTextSize(Math.min(textSize + textStepSize, maxTextSize));
      if (Layout.getDesiredWidth(text, textPaint) > availableWidth) {
        return textSize;
      }
      textSize = textPaint.getTextSize();
    }
    return textSize;
  }

  public final boolean hasMemoryValue() {
    return memoryOperationsListener != null && memoryOperationsListener.hasMemory();
  }

  public final boolean hasClipboardText() {
    ClipData clip = clipboardManager.getPrimaryClip();
    // Only the first clip item is checked; a failure to coerce it to text is logged and treated as
    // no text.
    if (clip != null && clip.getItemCount() != 0) {
      CharSequence clipText = null;
      try {
        clipText = clip.getItemAt(0).coerceToText(getContext());
      } catch (Exception e) {
        Log.i("Calculator", "Error reading clipboard:", e);
      }
      return !TextUtils.isEmpty(clipText);
    }
    return false;
  }

  public void updateLongClickable() {
    setLongClickable(hasClipboardText() || hasMemoryValue());
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered on attach and removed on detach, so clipboard callbacks arrive only while
    // attached.
    clipboardManager.addPrimaryClipChangedListener(this);
  }

  // No input connection: the formula is not edited through an input method.
  @Override
  public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    LogUtils.debug("CalculatorFormula", "EditorInfo InputType: " + editorInfo.inputType);
    return null;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    clipboardManager.removePrimaryClipChangedListener(this);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Before the first layout, the maximum size is set so getLineHeight reflects it for the
    // minimum height; the text is then auto-sized only if a width is already known.
    if (!isLaidOut()) {
      setTextSizeInternal(TypedValue.COMPLEX_UNIT_PX, maxTextSize, false);
      if (minHeight > 0) {
        setMinimumHeight(minHeight);
      } else {
        setMinimumHeight(getLineHeight() + getCompoundPaddingBottom() + getCompoundPaddingTop());
      }
      CharSequence text = getText();
      setTextSizeInternal(TypedValue.COMPLEX_UNIT_PX, // We've already scaled the sizes for density, so
              // treat them as pixels.
              !TextUtils.isEmpty(text) && availableWidth >= 0 ? Math.min(maxTextSize,
                      getAutoSizedTextSize(text)) : maxTextSize, false);
    }

    int w = MeasureSpec.getSize(widthMeasureSpec);
    if (getMinimumWidth() != w) {
      setMinimumWidth(w);
    }
    // The width is refreshed on every pass before sizing, and this call notifies the listener,
    // unlike the first-layout calls.
    availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

    float textSize = getAutoSizedTextSize(getText());
    if (getTextSize() != textSize) {
      setTextSizeInternal(TypedValue.COMPLEX_UNIT_PX, textSize, true);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.selectAll:
        // Returning false leaves the actual select-all to default handling.
        StatisticsUtils.logFormEvent(getContext(), "input_operating_select", 1);
        return false;

      case android.R.id.cut:
        cutSelection();
        return true;

      case android.R.id.copy:
        return copySelection();

      case R.id.menu_paste:
        // False sends the clipboard content to the formula rather than to the result.
        pasteFromClipboard(false);
        StatisticsUtils.logFormEvent(getContext(), "input_operating_paste", 1);
        return true;

      case R.id.memory_recall:
        contextMenuClickListener.onMemoryRecall();
        return true;
    }
    return false;
  }

  @Override
  public void onPrimaryClipChanged() {
    setLongClickable(hasClipboardText() || hasMemoryValue());
  }

  public void pasteFromClipboard(boolean paste_to_result) {
    // Nothing happens when the clipboard is empty or no listener is set.
    ClipData clip = clipboardManager.getPrimaryClip();
    if (clip != null) {
      if (contextMenuClickListener != null) {
        contextMenuClickListener.onPaste(clip, paste_to_result);
      }
    }
  }

  public final void setTextSizeInternal(int unit, float size, boolean notifyListener) {
    // The old size is captured before the superclass converts and applies the new one, so the
    // comparison is in pixels.
    float oldTextSize = getTextSize();
    super.setTextSize(unit, size);
    if (notifyListener && textSizeChangeListener != null && getTextSize() != oldTextSize) {
      textSizeChangeListener.onTextSizeChanged(this, oldTextSize);
    }
  }

  public void setOnContextMenuClickListener(ContextMenuClickListener listener) {
    contextMenuClickListener = listener;
  }

  public void setOnDisplayMemoryOperationsListener(CalculatorFragment.DisplayMemoryOperationsListener listener) {
    memoryOperationsListener = listener;
  }

  public void setOnTextSizeChangeListener(TextSizeChangeListener listener) {
    textSizeChangeListener = listener;
  }

  /**
   * Outside callers of setTextSize always notify the listener.
   */
  @Override public void setTextSize(int unit, float size) {
    setTextSizeInternal(unit, size, true);
  }

  public interface ContextMenuClickListener {
    void onMemoryRecall();

    boolean onPaste(ClipData clip, boolean paste_to_result);

    void onCut();

    Uri getClipUri();
  }

  /**
   * Re-enabling makes the view long-clickable whatever the clipboard or memory state.
   */
  public void setUserInteractionEnabled(boolean enabled) {
    setFocusable(enabled);
    setClickable(enabled);
    setCursorVisible(enabled);
    setLongClickable(enabled);
    setFocusableInTouchMode(enabled);
  }
}

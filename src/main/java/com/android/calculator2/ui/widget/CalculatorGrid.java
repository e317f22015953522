package com.android.calculator2.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.oneplus.calculator.R;

import java.util.ArrayList;

import app.anim.ScienceAnimatorListener;
import app.settings.CalculatorCallbacks;

/**
 * Keypad grid that places each child in the cell given by its row and column. Children are laid
 * out at their science-panel cell (columnCount x rowCount, 5 x 7 in portrait). The normal keypad
 * is the lower right NORMAL_COLUMNS x NORMAL_ROWS block of those cells: with the panel closed, those
 * keys are moved and scaled to the normal cells at the bottom of the grid and the others fade out.
 * scienceOffset is that pose: 0 shows the science panel and 1 the normal keypad. Padding is kept
 * in fields while the view padding is zero, as the subclasses do.
 */
public class CalculatorGrid extends FrameLayout {
    public static final int NORMAL_ROWS = 5;
    public static final int NORMAL_COLUMNS = 4;

    /**
     * Told when the science panel has finished opening or closing, and of the frame position while
     * the keypad follows a fold posture.
     */
    public interface GridCallback {
        void onPanelStateChanged();

        void onFrameMoved(float fraction);
    }

    /**
     * A child's cell. Row and column stay Integer.MIN_VALUE when unset, and such a child is not
     * placed. offsetX and offsetY are the shift applyOffset last gave the child.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int row = Integer.MIN_VALUE;
        public int column = Integer.MIN_VALUE;
        public int offsetX;
        public int offsetY;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorGrid);
            column = a.getInt(R.styleable.CalculatorGrid_layout_column, Integer.MIN_VALUE);
            row = a.getInt(R.styleable.CalculatorGrid_layout_row, Integer.MIN_VALUE);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Moves the history list with the keypad while a table (fold posture) or the drawer changes
     * the keypad's pose; setProgress and setOffsetY are the same calls under the names the fold grid
     * uses.
     */
    public class TableScroller {
        public void scrollProgress(float progress) {
            if (gridCallback != null) {
                gridCallback.onFrameMoved(progress);
            }
        }

        public void scrollOffset(float offsetY) {
            if (historyChangeInter != null) {
                historyChangeInter.onLayoutChanged(offsetY);
            }
        }

        public void setProgress(float progress) {
            scrollProgress(progress);
        }

        public void setOffsetY(float offsetY) {
            scrollOffset(offsetY);
        }
    }

    public int rowCount;
    private int columnCount;
    private boolean openScience;
    private boolean openHistory;

    public int gridHeight;
    public int gridWidth;
    public int fixedGridHeight;
    public int scienceGridHeight;
    public int normalGridHeight;

    public int topPadding;
    public int startPadding;
    public int endPadding;
    public int bottomPadding;

    public int rowSpace;
    public int columnSpace;
    public int horizontalSpacing;
    public int verticalSpacing;

    public int scienceKeyWidth;
    public int scienceKeyHeight;
    public int normalKeyWidth;
    public int normalKeyHeight;
    public int childWidth;
    public int childHeight;
    public int defaultChildWidth;
    public int normalChildWidth;
    public int normalChildHeight;
    public int childStyle;
    public int squareChildStyle;
    public int measureChildWidth;
    public int measureChildHeight;
    public int measuredCellWidth;
    public int measuredCellHeight;
    public int itemWidth;
    public int itemHeight;
    public int columnWidth;

    public float historyScaleX = 1.0F;
    public float historyScaleY = 1.0F;
    public float maxTranslationZ;
    public boolean mIsAnimating = false;
    public boolean derivedKeySizes = false;

    /**
     * Translation of each cell from its science place to its normal place; rows and columns are
     * those of the layout attributes.
     */
    public float[][] cellOffsetX = new float[0][0];
    public float[][] cellOffsetY = new float[0][0];
    /**
     * Per table row (grid row - 2) and per grid row: the vertical translation that keeps a key of
     * the last column at its normal place while a table is shown.
     */
    public float[] tableOffsets = new float[NORMAL_ROWS];
    public float[] collapseOffsets = new float[0];
    public float slideX;
    public float slideY;

    public final TableScroller tableScrollerHelper = new TableScroller();

    /**
     * The current pose, 0 for the science panel and 1 for the normal keypad.
     */
    public float scienceOffset = 1.0F;

    public GridCallback gridCallback;
    public CalculatorCallbacks historyChangeInter;
    public ValueAnimator scienceAnimator;
    public AnimatorListenerAdapter openScienceAnimatorListener;
    public AnimatorListenerAdapter closeScienceAnimatorListener;
    public Animator.AnimatorListener closeAnimationListener;
    public final ArrayList<Animator.AnimatorListener> animatorListeners = new ArrayList<>();

    public CalculatorGrid(Context context) {
        this(context, null);
    }

    public CalculatorGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorGrid);
        childHeight = a.getDimensionPixelSize(R.styleable.CalculatorGrid_childHeight, 0);
        childWidth = a.getDimensionPixelSize(R.styleable.CalculatorGrid_childWidth, 0);
        columnCount = a.getInt(R.styleable.CalculatorGrid_columnCount, NORMAL_COLUMNS);
        rowCount = a.getInt(R.styleable.CalculatorGrid_rowCount, NORMAL_ROWS);
        a.recycle();
        normalChildWidth = childWidth;
        normalChildHeight = childHeight;
        defaultChildWidth = childWidth;
    }

    // The grids name the same quantities in several ways; these accessors keep one field each.

    public int getGridPaddingStart() { return startPadding; }
    public void setGridPaddingStart(int value) { startPadding = value; }
    public int getGridPaddingEnd() { return endPadding; }
    public void setGridPaddingEnd(int value) { endPadding = value; }
    public int getGridPaddingTop() { return topPadding; }
    public void setGridPaddingTop(int value) { topPadding = value; }
    public int getGridPaddingBottom() { return bottomPadding; }
    public void setGridPaddingBottom(int value) { bottomPadding = value; }
    public int getSavedPaddingStart() { return startPadding; }
    public void setSavedPaddingStart(int value) { startPadding = value; }
    public int getSavedPaddingEnd() { return endPadding; }
    public void setSavedPaddingEnd(int value) { endPadding = value; }
    public int getSavedPaddingTop() { return topPadding; }
    public void setSavedPaddingTop(int value) { topPadding = value; }
    public int getSavedPaddingBottom() { return bottomPadding; }
    public void setSavedPaddingBottom(int value) { bottomPadding = value; }
    public int getMStartSpacing() { return startPadding; }
    public void setMStartSpacing(int value) { startPadding = value; }
    public int getMEndSpacing() { return endPadding; }
    public void setMEndSpacing(int value) { endPadding = value; }
    public int getMTopSpacing() { return topPadding; }
    public void setMTopSpacing(int value) { topPadding = value; }
    public int getMBottomSpacing() { return bottomPadding; }
    public void setMBottomSpacing(int value) { bottomPadding = value; }
    public int getRowSpacing() { return rowSpace; }
    public void setRowSpacing(int value) { rowSpace = value; }
    public int getColumnSpacing() { return columnSpace; }
    public void setColumnSpacing(int value) { columnSpace = value; }
    public int getMGridHeight() { return normalGridHeight; }
    public void setMGridHeight(int value) { normalGridHeight = value; }
    public int getMExtendedGridHeight() { return scienceGridHeight; }
    public void setMExtendedGridHeight(int value) { scienceGridHeight = value; }
    public int getNormalSpace() { return normalGridHeight; }
    public void setNormalSpace(int value) { normalGridHeight = value; }
    public int getScienceSpace() { return scienceGridHeight; }
    public void setScienceSpace(int value) { scienceGridHeight = value; }
    public int getMTopGridWidth() { return scienceKeyWidth; }
    public void setMTopGridWidth(int value) { scienceKeyWidth = value; }
    public int getMTopGridHeight() { return scienceKeyHeight; }
    public void setMTopGridHeight(int value) { scienceKeyHeight = value; }
    public int getMKeyWidth() { return normalKeyWidth; }
    public void setMKeyWidth(int value) { normalKeyWidth = value; }
    public int getMKeyHeight() { return normalKeyHeight; }
    public void setMKeyHeight(int value) { normalKeyHeight = value; }
    public int getScienceButtonSize() { return scienceKeyWidth; }
    public void setScienceButtonSize(int value) { scienceKeyWidth = value; }
    public int getScienceButtonHeight() { return scienceKeyHeight; }
    public void setScienceButtonHeight(int value) { scienceKeyHeight = value; }
    public int getNormalButtonSize() { return normalKeyWidth; }
    public void setNormalButtonSize(int value) { normalKeyWidth = value; }
    public int getNormalButtonHeight() { return normalKeyHeight; }
    public void setNormalButtonHeight(int value) { normalKeyHeight = value; }

    public TableScroller getTableController() {
        return tableScrollerHelper;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getColumns() {
        return columnCount;
    }

    public int getRows() {
        return rowCount;
    }

    public boolean getOpenHistory() {
        return openHistory;
    }

    public void setOpenHistory(boolean open) {
        updateHistoryState(open);
        requestLayout();
    }

    public void updateHistoryState(boolean open) {
        openHistory = open;
    }

    public boolean isOpenScience() {
        return openScience;
    }

    public boolean isScienceOpen() {
        return openScience;
    }

    public boolean isScienceShown() {
        return openScience;
    }

    /**
     * Sets the panel state without animation.
     */
    public void setOpenScience(boolean open) {
        openScience = open;
        setScienceDefaultValue(open ? 0.0F : 1.0F);
    }

    public void setScienceDefaultValue(float value) {
        scienceOffset = value;
        refreshTableState();
    }

    /**
     * The science panel is taller than the normal keypad by this much.
     */
    public int getHeightDifference() {
        return Math.max(0, getSciencePanelHeight() - getNormalPanelHeight());
    }

    public void setmHistoryChangeInter(CalculatorCallbacks callbacks) {
        historyChangeInter = callbacks;
    }

    public void setGridCallback(GridCallback callback) {
        gridCallback = callback;
    }

    public void setOpenScienceAnimatorListener(AnimatorListenerAdapter listener) {
        openScienceAnimatorListener = listener;
    }

    public void setCloseScienceAnimatorListener(AnimatorListenerAdapter listener) {
        closeScienceAnimatorListener = listener;
    }

    public void setCloseAnimationListener(Animator.AnimatorListener listener) {
        closeAnimationListener = listener;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        if (listener != null && !animatorListeners.contains(listener)) {
            animatorListeners.add(listener);
        }
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animatorListeners.remove(listener);
    }

    public void openScience(ScienceAnimatorListener listener) {
        animateScience(true, listener, openScienceAnimatorListener);
    }

    public void closeScience(ScienceAnimatorListener listener) {
        animateScience(false, listener, closeScienceAnimatorListener);
    }

    public void startCloseAnimation(Animator.AnimatorListener listener) {
        setCloseAnimationListener(listener);
        closeScience(null);
    }

    /**
     * Moves scienceOffset to 0 (open) or 1 (closed) over 350 ms. The listener hears every frame
     * through onProgress; the panel state changes when the animation ends.
     */
    public void animateScience(final boolean open, final ScienceAnimatorListener listener,
                               Animator.AnimatorListener stateListener) {
        if (scienceAnimator != null) {
            scienceAnimator.cancel();
        }
        scienceAnimator = ValueAnimator.ofFloat(scienceOffset, open ? 0.0F : 1.0F);
        scienceAnimator.setDuration(350L);
        scienceAnimator.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
        scienceAnimator.addUpdateListener(animation -> {
            scienceOffset = (Float) animation.getAnimatedValue();
            applyPose();
            if (listener != null) {
                listener.onProgress(scienceOffset);
            }
        });
        scienceAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                setAnimating(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimating(false);
                if (cancelled) {
                    return;
                }
                openScience = open;
                if (gridCallback != null) {
                    gridCallback.onPanelStateChanged();
                }
            }
        });
        if (listener != null) {
            scienceAnimator.addListener(listener);
        }
        if (stateListener != null) {
            scienceAnimator.addListener(stateListener);
        }
        if (!open && closeAnimationListener != null) {
            scienceAnimator.addListener(closeAnimationListener);
        }
        for (Animator.AnimatorListener animatorListener : animatorListeners) {
            scienceAnimator.addListener(animatorListener);
        }
        scienceAnimator.start();
    }

    public void setAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public boolean isAnimating() {
        return mIsAnimating || (scienceAnimator != null && scienceAnimator.isRunning());
    }

    public boolean isLayoutSuspended() {
        return isAnimating();
    }

    public boolean isSmallLayout() {
        return getNormalPanelHeight() > 0 && getNormalPanelHeight() < NORMAL_ROWS * normalKeyWidth;
    }

    /**
     * A fold posture that lays the screen flat like a table: the grids that show a table start
     * their table animation.
     */
    public void enterFoldState(boolean tableTop) {
        startTableAnimation(tableTop);
        animateOpen(tableTop);
    }

    public void exitFoldState(boolean tableTop) {
        stopTableAnimation(tableTop);
        animateClose(tableTop);
    }

    public void startTableAnimation(boolean tableTop) {
    }

    public void stopTableAnimation(boolean tableTop) {
    }

    public void animateOpen(boolean open) {
    }

    public void animateClose(boolean open) {
    }

    /**
     * The history drawer's slide, 0 closed and 1 open. Each kind of grid takes its history pose
     * through one of the three progress hooks below.
     */
    public void onSlide(float offset) {
        setFoldProgress(offset);
        applyZoom(offset);
        updateHistoryProgress(offset);
    }

    public void setFoldProgress(float progress) {
    }

    public void applyZoom(float progress) {
    }

    public void updateHistoryProgress(float progress) {
    }

    public void applyOffset(View view, int x, int y) {
        if (view.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            view.offsetLeftAndRight(x - lp.offsetX);
            view.offsetTopAndBottom(y - lp.offsetY);
            lp.offsetX = x;
            lp.offsetY = y;
        }
    }

    public void applyScale(View view, float scaleX, float scaleY) {
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    public void scaleChild(View view, float scaleX, float scaleY) {
        applyScale(view, scaleX, scaleY);
    }

    /**
     * Shrinks the child by shrinkX and shrinkY pixels and scales what is left by scale.
     */
    public void scaleChild(View view, int shrinkX, int shrinkY, float scale) {
        int width = view.getWidth();
        int height = view.getHeight();
        applyScale(view, width > 0 ? scale * (width - shrinkX) / width : scale,
                height > 0 ? scale * (height - shrinkY) / height : scale);
    }

    public void scaleView(View view, float widthScale, float heightScale) {
        applyScale(view, widthScale, heightScale);
    }

    public void updateScale(View view, float widthScale, float heightScale) {
        scaleView(view, widthScale, heightScale);
    }

    /**
     * Key sizes that a subclass left unset are derived from the grid's size, again at each
     * measure.
     */
    public void computeChildSizes() {
        if (scienceKeyWidth > 0 && scienceKeyHeight > 0 && !derivedKeySizes) {
            return;
        }
        derivedKeySizes = true;
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : gridWidth;
        int height = scienceGridHeight > 0 ? scienceGridHeight : getMeasuredHeight();
        scienceKeyWidth = (width - startPadding - endPadding - columnSpace * (columnCount - 1))
                / columnCount;
        scienceKeyHeight = (height - topPadding - bottomPadding - rowSpace * (rowCount - 1))
                / rowCount;
        normalKeyWidth = scienceKeyWidth;
        normalKeyHeight = scienceKeyHeight;
    }

    public int getSciencePanelHeight() {
        if (scienceGridHeight > 0) {
            return scienceGridHeight;
        }
        return scienceKeyHeight > 0
                ? topPadding + bottomPadding + scienceKeyHeight * rowCount + rowSpace * (rowCount - 1)
                : 0;
    }

    public int getNormalPanelHeight() {
        if (normalGridHeight > 0) {
            return normalGridHeight;
        }
        return normalKeyHeight > 0
                ? topPadding + bottomPadding + normalKeyHeight * NORMAL_ROWS + rowSpace * (NORMAL_ROWS - 1)
                : 0;
    }

    /**
     * A grid with no more rows than the normal keypad shows all its keys at once.
     */
    public final boolean hasSciencePanel() {
        return rowCount > NORMAL_ROWS;
    }

    public final boolean isScienceOnly(LayoutParams lp) {
        return hasSciencePanel()
                && (lp.row < rowCount - NORMAL_ROWS || lp.column < columnCount - NORMAL_COLUMNS);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || getSciencePanelHeight() <= 0 ? MeasureSpec.getSize(heightMeasureSpec) : getSciencePanelHeight();
        setMeasuredDimension(width, height);
        computeChildSizes();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).row != Integer.MIN_VALUE) {
                child.measure(MeasureSpec.makeMeasureSpec(scienceKeyWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(scienceKeyHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Each child goes to its science cell; then the offsets to its normal cell are worked out and
     * the current pose is applied. The normal block sits at the bottom of the grid.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        cellOffsetX = new float[rowCount][columnCount];
        cellOffsetY = new float[rowCount][columnCount];
        collapseOffsets = new float[rowCount];
        int normalTop = getMeasuredHeight() - getNormalPanelHeight() + topPadding;
        int rowShift = rowCount - NORMAL_ROWS;
        int columnShift = columnCount - NORMAL_COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.row == Integer.MIN_VALUE || lp.column == Integer.MIN_VALUE
                    || lp.row >= rowCount || lp.column >= columnCount) {
                continue;
            }
            int x = startPadding + lp.column * (scienceKeyWidth + columnSpace);
            int y = topPadding + lp.row * (scienceKeyHeight + rowSpace);
            child.layout(x + lp.offsetX, y + lp.offsetY, x + lp.offsetX + scienceKeyWidth,
                    y + lp.offsetY + scienceKeyHeight);
            if (hasSciencePanel() && !isScienceOnly(lp)) {
                int normalColumn = lp.column - columnShift;
                int normalRow = lp.row - rowShift;
                float normalX = startPadding + normalColumn * (normalKeyWidth + columnSpace)
                        + normalKeyWidth / 2.0F;
                float normalY = normalTop + normalRow * (normalKeyHeight + rowSpace)
                        + normalKeyHeight / 2.0F;
                cellOffsetX[lp.row][lp.column] = normalX - (x + scienceKeyWidth / 2.0F);
                cellOffsetY[lp.row][lp.column] = normalY - (y + scienceKeyHeight / 2.0F);
                if (lp.column == columnCount - 1) {
                    collapseOffsets[lp.row] = cellOffsetY[lp.row][lp.column];
                    tableOffsets[normalRow] = collapseOffsets[lp.row];
                }
            }
        }
        if (rowShift < rowCount && columnCount - 2 >= 0) {
            slideX = cellOffsetX[rowShift][columnCount - 2];
            slideY = cellOffsetY[rowShift][columnCount - 2];
        }
        refreshTableState();
    }

    public void refreshTableState() {
        applyPose();
    }

    public final void applyPose() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        onAnimationProgress(views, scienceOffset);
    }

    /**
     * Puts the views in the pose between the science panel (0) and the normal keypad (1): the
     * normal keys move and scale to their normal cells, and the science keys give way.
     */
    public void onAnimationProgress(ArrayList<View> views, float progress) {
        if (views == null || !hasSciencePanel() || cellOffsetX.length != rowCount
                || scienceKeyWidth <= 0 || scienceKeyHeight <= 0) {
            return;
        }
        float scaleX = 1.0F + (normalKeyWidth * 1.0F / scienceKeyWidth - 1.0F) * progress;
        float scaleY = 1.0F + (normalKeyHeight * 1.0F / scienceKeyHeight - 1.0F) * progress;
        for (View child : views) {
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.row == Integer.MIN_VALUE || lp.column == Integer.MIN_VALUE
                    || lp.row >= rowCount || lp.column >= columnCount) {
                continue;
            }
            if (isScienceOnly(lp)) {
                // They fade out and leave the grid upwards, so no touch finds them there.
                child.setAlpha(1.0F - progress);
                child.setTranslationY(-getHeight() * progress);
            } else {
                updateScale(child, scaleX, scaleY);
                child.setTranslationX(cellOffsetX[lp.row][lp.column] * progress);
                child.setTranslationY(cellOffsetY[lp.row][lp.column] * progress);
            }
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

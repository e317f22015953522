/*
 * Attribute-id array for a styleable, plus index constants that point into it when reading
 * obtained attribute values.
 */
package app.ui.attrs;

public abstract class RecyclerViewStyleable {

    public static final int[] COUIRecyclerView = new int[] {
            0x7F0402FA, 0x7F040315, 0x7F040316, 0x7F040317
    };

    /**
     * Each constant is a position in the array above, not an attribute id.
     */
    public static final int COUIRecyclerView_couiRecyclerViewEnableVibrator = 0x0;

    public static final int COUIRecyclerView_couiScrollbarSize = 0x1;

    public static final int COUIRecyclerView_couiScrollbarThumbVertical = 0x2;

    public static final int COUIRecyclerView_couiScrollbars = 0x3;
}

/*
 * Holds two static arrays of attribute resource ids, filled once when the class loads.
 */
package ui.attrs;

/**
 * Styleable attribute arrays
 */
public abstract class StyleableAttrs {
    public static final int[] LAYOUT_ATTRS;
    public static final int[] ITEM_ATTRS;

    static {
        LAYOUT_ATTRS = new int[]{2130903726, 2130904191};
        ITEM_ATTRS = new int[]{16842931, 2130903743, 2130903744, 2130903745, 2130903794, 2130903804, 2130903805};
    }
}

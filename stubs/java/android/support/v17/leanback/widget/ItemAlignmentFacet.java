/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

/** Where a child's alignment point lies; unused here, as these grids keep the selection in the middle. */
public final class ItemAlignmentFacet {
    public void setAlignmentDefs(ItemAlignmentDef[] defs) {
    }

    public static class ItemAlignmentDef {
        public final void setItemAlignmentOffsetPercent(float percent) {
        }
    }
}

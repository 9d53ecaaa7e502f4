/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

/** Where a child's alignment point lies; the grids here keep the selection in the middle. */
public final class ItemAlignmentFacet {
    private ItemAlignmentDef[] alignmentDefs = {new ItemAlignmentDef()};

    public void setAlignmentDefs(ItemAlignmentDef[] defs) {
        alignmentDefs = defs;
    }

    public static class ItemAlignmentDef {
        private float offsetPercent = 50;

        public final void setItemAlignmentOffsetPercent(float percent) {
            offsetPercent = percent;
        }
    }
}

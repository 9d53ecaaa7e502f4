/*
 * Stand-in for the leanback-v17 support library (no registry serves it): only the members that the
 * TV screens call.
 */
package android.support.v17.leanback.widget;

public interface FacetProvider {
    Object getFacet(Class<?> facetClass);
}

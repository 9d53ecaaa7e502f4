/*
 * Callback for choosing a category, identified only by its integer id.
 */
package by.bn.tvmax.iface;

public interface ICategoriesAdapterListener {
    void onCategorySelect(int categoryID);
}

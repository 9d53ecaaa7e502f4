/*
 * Callback asking to show every movie in the category with this id.
 */
package by.bn.tvmax.iface;

public interface IMovieCategoryListener {
    void showAllMoviesFromCategory(int id);
}

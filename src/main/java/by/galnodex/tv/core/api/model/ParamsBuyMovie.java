/*
 * Request parameters holding the id of the movie to buy.
 */
package by.galnodex.tv.core.api.model;

public class ParamsBuyMovie {
    public Integer id;

    public ParamsBuyMovie(Integer id) {
        this.id = id;
    }
}

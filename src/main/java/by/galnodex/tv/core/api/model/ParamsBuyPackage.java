/*
 * Request parameters holding the id of the package to buy.
 */
package by.galnodex.tv.core.api.model;

public class ParamsBuyPackage {
    public Integer id;

    public ParamsBuyPackage(Integer id) {
        this.id = id;
    }
}

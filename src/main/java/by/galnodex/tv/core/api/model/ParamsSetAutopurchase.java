/*
 * Request parameters pairing an item id with an auto_purchase value, whose field name doubles as
 * the serialized key.
 */
package by.galnodex.tv.core.api.model;

public class ParamsSetAutopurchase {
    public Integer id;
    public Integer auto_purchase;

    public ParamsSetAutopurchase(Integer id, Integer auto_purchase) {
        this.id = id;
        this.auto_purchase = auto_purchase;
    }
}

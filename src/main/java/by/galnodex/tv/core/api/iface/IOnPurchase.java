/*
 * Callback pair that receives either a purchase response or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.PurchaseResponse;

public interface IOnPurchase {
    void purchaseResult(PurchaseResponse body);

    void purchaseError(Exception e);
}

/*
 * Contract that Payment implements: five purchase and autopurchase operations, each taking an auth
 * key and a non-null IOnPurchase that receives either the response body or an error.
 */
package by.galnodex.tv.core.api.iface;

import android.support.annotation.NonNull;

public interface IPayment {
    void purchaseMovie(String authKey, Integer movieID, @NonNull IOnPurchase onPurchase);

    void purchaseTvPackage(String authKey, Integer packageID, @NonNull IOnPurchase onPurchase);

    void purchaseVodPackage(String authKey, Integer packageID, @NonNull IOnPurchase onPurchase);

    void autopurchaseTvPackage(String authKey, Integer packageID, Integer autopurchase, @NonNull IOnPurchase onPurchase);

    void autopurchaseVodPackage(String authKey, Integer packageID, Integer autopurchase, @NonNull IOnPurchase onPurchase);
}

/*
 * Sends purchase and autopurchase requests to the server through the Api returned by Core.api for
 * the caller's auth key, and reports each outcome to an IOnPurchase. Every method follows the same
 * path: wrap the ID arguments in a params object, fetch the Api, enqueue the Retrofit call, then
 * turn the callback into purchaseResult or purchaseError. Enqueue is asynchronous, so each method
 * returns before the listener fires, and one listener method runs per request.
 */
package by.galnodex.tv.core.api;

import android.support.annotation.NonNull;

import by.galnodex.tv.core.api.iface.IOnPurchase;
import by.galnodex.tv.core.api.iface.IPayment;
import by.galnodex.tv.core.api.model.ParamsBuyMovie;
import by.galnodex.tv.core.api.model.ParamsBuyPackage;
import by.galnodex.tv.core.api.model.ParamsSetAutopurchase;
import by.galnodex.tv.core.api.model.PurchaseResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;

public class Payment implements IPayment{
    /**
     * Static, so all Payment instances share it, and every call overwrites it with the Api for the
     * latest key; the callbacks never read it, so a request that is already enqueued is unaffected
     * by later calls.
     */
    private static Api api;

    /**
     * Buys a single movie: movieID is wrapped in ParamsBuyMovie and sent through buyFilm with no
     * null or range check.
     */
    @Override
    public void purchaseMovie(final String authKey, Integer movieID,  @NonNull final IOnPurchase onPurchase) {
        ParamsBuyMovie paramsBuyMovie = new ParamsBuyMovie(movieID);

        api = Core.api(authKey);
        api.buyFilm(paramsBuyMovie).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, retrofit2.Response<PurchaseResponse> response) {
                // isSuccessful is true only for HTTP 2xx; the body is passed on unchecked, so a
                // 2xx reply with no content reaches purchaseResult as null.
                if (response.isSuccessful()) {
                    onPurchase.purchaseResult(response.body());
                } else {
                    // Any non-2xx status collapses into the same IOException with message Error,
                    // so the listener never sees the status code or the error body.
                    onPurchase.purchaseError(new IOException("Error"));
                }
            }
            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                // onFailure covers network errors and replies that could not be parsed; the
                // Throwable is dropped for a fixed ServerError message, which is the only way a
                // listener can tell this case apart from an HTTP error.
                onPurchase.purchaseError(new IOException("ServerError"));
            }
        });
    }

    /**
     * Same flow as purchaseMovie, except the ID goes into ParamsBuyPackage and the request goes to
     * buyTvPackage.
     */
    @Override
    public void purchaseTvPackage(final String authKey, Integer packageID,  @NonNull final IOnPurchase onPurchase) {
        ParamsBuyPackage paramsBuyPackage = new ParamsBuyPackage(packageID);

        api = Core.api(authKey);
        api.buyTvPackage(paramsBuyPackage).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, retrofit2.Response<PurchaseResponse> response) {
                if (response.isSuccessful()) {
                    onPurchase.purchaseResult(response.body());
                } else {
                    onPurchase.purchaseError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                onPurchase.purchaseError(new IOException("ServerError"));
            }
        });
    }

    /**
     * Uses the same ParamsBuyPackage as the TV variant; only the endpoint, buyVodPackage, differs.
     */
    @Override
    public void purchaseVodPackage(final String authKey, Integer packageID, @NonNull final IOnPurchase onPurchase) {
        ParamsBuyPackage paramsBuyPackage = new ParamsBuyPackage(packageID);

        api = Core.api(authKey);
        api.buyVodPackage(paramsBuyPackage).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, retrofit2.Response<PurchaseResponse> response) {
                if (response.isSuccessful()) {
                    onPurchase.purchaseResult(response.body());
                } else {
                    onPurchase.purchaseError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                onPurchase.purchaseError(new IOException("ServerError"));
            }
        });
    }

    /**
     * ParamsSetAutopurchase carries packageID and the autopurchase value exactly as given; nothing
     * here checks or converts either one.
     */
    @Override
    public void autopurchaseTvPackage(final String authKey, Integer packageID, Integer autopurchase, @NonNull final IOnPurchase onPurchase) {
        ParamsSetAutopurchase setAutopurchaseParams = new ParamsSetAutopurchase(packageID, autopurchase);

        api = Core.api(authKey);
        api.setAutoPurchaseTV(setAutopurchaseParams).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, retrofit2.Response<PurchaseResponse> response) {
                if (response.isSuccessful()) {
                    onPurchase.purchaseResult(response.body());
                } else {
                    onPurchase.purchaseError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                onPurchase.purchaseError(new IOException("ServerError"));
            }
        });
    }

    /**
     * Mirrors autopurchaseTvPackage, but sends the request to setAutoPurchaseVOD.
     */
    @Override
    public void autopurchaseVodPackage(final String authKey, Integer packageID, Integer autopurchase, @NonNull final IOnPurchase onPurchase) {
        ParamsSetAutopurchase setAutopurchaseParams = new ParamsSetAutopurchase(packageID, autopurchase);

        api = Core.api(authKey);
        api.setAutoPurchaseVOD(setAutopurchaseParams).enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(Call<PurchaseResponse> call, retrofit2.Response<PurchaseResponse> response) {
                if (response.isSuccessful()) {
                    onPurchase.purchaseResult(response.body());
                } else {
                    onPurchase.purchaseError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<PurchaseResponse> call, Throwable t) {
                onPurchase.purchaseError(new IOException("ServerError"));
            }
        });
    }


}

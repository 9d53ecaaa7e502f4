/*
 * Shows one of three lists for the signed-in user: TV packages, VOD packages or purchased movies,
 * chosen by an item type that newInstance puts in the arguments and onSaveInstanceState keeps
 * across recreation. onViewCreated sets up the recycler and pull-to-refresh, then getData sends
 * one loader request for the current type; its callback fills the UserDataAdapter and stops the
 * refresh spinner. The adapter calls back through IUserDataAdapterListener for purchases,
 * auto-renewal changes and movie taps. Purchases and auto-renewal go through a confirmation dialog
 * before a Payment request, and cancelling the dialog or most request outcomes reload the list.
 * Every request uses the access token read from Credentials when the view is created.
 */
package by.bn.tvmax.FragmentsMobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.ActivityMobile.ActivityMain;
import by.bn.tvmax.ActivityMobile.ActivityMovieDetail;
import by.bn.tvmax.ActivityTV.ActivityMovieDetailTv;
import by.bn.tvmax.Adapter.UserDataAdapter;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.IUserDataAdapterListener;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.MovieLoader;
import by.galnodex.tv.core.api.Payment;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnPacketsLoadListener;
import by.galnodex.tv.core.api.iface.IOnPurchase;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetPackets;
import by.galnodex.tv.core.api.model.GetPacketsResponse;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVODpacketsResponse;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.GetVideosResponse;
import by.galnodex.tv.core.api.model.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own adapter listener, so the UserDataAdapter built in onViewCreated routes row
 * actions back here, and the item type set at creation decides both which list is loaded and which
 * purchase call a confirmed dialog makes.
 */
public class FragmentUserData extends Fragment implements IUserDataAdapterListener
{
    /**
     * Item types accepted by newInstance and dispatched on by getData; any other value matches no
     * case in getData, so no request is made.
     */
    public static final int ITEM_TYPE_TV_PACKETS = 1;
    public static final int ITEM_TYPE_MOVIE_PACKETS = 2;
    public static final int ITEM_TYPE_PURCHASED = 3;
    /**
     * Bundle key under which newInstance stores the item type and onViewCreated reads it back on a
     * first creation.
     */
    public static String ARG_ITEM_TYPE;

    /**
     * Bundle key for the item type in saved state, read in preference to the arguments when the
     * fragment is recreated.
     */
    private static String STATE_ITEM_TYPE;

    /**
     * Package kinds passed into autoSubcribeDialog by the adapter callbacks, selecting the TV or
     * the VOD auto-renewal request; they are separate from the ITEM_TYPE values.
     */
    private final int PACKAGE_TYPE_TV = 1;
    private final int PACKAGE_TYPE_VOD = 2;

    private TextView errorText;
    private RecyclerView userDataRecycler;
    private RecyclerView.Adapter userDataAdapter;
    private RecyclerView.LayoutManager userDataLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayoutUserData;
    /**
     * Access key captured in onViewCreated and sent with every loader and payment request.
     */
    private String token;
    /**
     * Current list kind; set before the first getData call and read again by the purchase dialog
     * to pick the TV or VOD purchase request.
     */
    private int itemType;

    /**
     * Request helpers created per fragment instance; their listeners are the only places that
     * update the adapter and the error text.
     */
    UserLoader userLoader = new UserLoader();
    MovieLoader movieLoader = new MovieLoader();
    Payment payment = new Payment();

    /**
     * Factory that packs the item type into the arguments; the fragment reads it in onViewCreated,
     * so creating it without these arguments leaves it no type on a first launch.
     */
    public static Fragment newInstance(int itemType)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_TYPE, itemType);

        Fragment fragment = new FragmentUserData();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        // The token is read again each time the view is created, so a key changed while the
        // fragment was off screen is used by the next requests.
        token = Credentials.getInstance(getActivity().getApplicationContext()).getAccessKey();

        // Saved state wins over the arguments, so after recreation the fragment keeps the type it
        // last saved.
        if (savedInstanceState != null)
            itemType = savedInstanceState.getInt(STATE_ITEM_TYPE);
        else
            itemType = getArguments().getInt(ARG_ITEM_TYPE);

        errorText = (TextView) root.findViewById(R.id.error_user_data);

        userDataRecycler = (RecyclerView) root.findViewById(R.id.cabinet_recycler);
        userDataLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        userDataRecycler.setLayoutManager(userDataLayoutManager);
        // Passing this as the listener is what links row buttons to the dialog and navigation
        // methods below.
        userDataAdapter = new UserDataAdapter(getActivity(), this);
        userDataRecycler.setAdapter(userDataAdapter);
        // The adapter is kept in a field and checked with instanceof before each setter call in
        // the load callbacks.
        userDataRecycler.setHasFixedSize(true);

        swipeRefreshLayoutUserData = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayoutUserData);
        swipeRefreshLayoutUserData.setColorSchemeResources(R.color.tvmaxAqua);
        // Refresh starts after a pull of 100 pixels; the spinner is stopped only inside the load
        // callbacks, on success or error.
        swipeRefreshLayoutUserData.setDistanceToTriggerSync(100);
        swipeRefreshLayoutUserData.setOnRefreshListener(() -> {
            getData();
        });

        // Initial load; pulls and dialog cancels later call the same method to reload the list.
        getData();

    }

    /**
     * Picks the request for the current item type. Each request is asynchronous, and only its
     * success or error callback updates the list and stops the spinner.
     */
    final void getData(){
        switch (itemType){
            case ITEM_TYPE_TV_PACKETS:{
                getTvPackets();
                break;
            }
            case ITEM_TYPE_MOVIE_PACKETS:{
                getMoviePackets();
                break;
            }
            case ITEM_TYPE_PURCHASED:{
                getUserAcquiredMovies();
                break;
            }
        }
    }

    /**
     * Stores the item type so onViewCreated can restore it without relying on the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ITEM_TYPE, itemType);
    }

    //region Dialogs

    private void subscribeDialog(String packageName, float packagePrice, final int packageID)
    {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getResources().getString(R.string.dlg_sub_title))
                .setMessage(
                        getResources().getString(R.string.dlg_subscribe_message_part1) + "\n" +
                                "\"" + packageName + "\"" + "\n\n"
                                + getResources().getString(R.string.dlg_subscribe_message_part2) + " "
                                + String.format(Locale.getDefault(), "%.2f", packagePrice) + " "
                                + getResources().getString(R.string.currency) + " "
                                + getResources().getString(R.string.dlg_sub_per_month))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm), (dialog, id) -> {
                    // The purchase request follows the list being shown, not the caller: on the TV
                    // list the TV purchase is made and on the VOD list the VOD purchase. On the
                    // purchased-movies list the switch matches nothing and confirming only closes
                    // the dialog.
                    switch (itemType){
                        case ITEM_TYPE_TV_PACKETS:{
                            purchaseTvPackage(packageID);
                            break;
                        }
                        case ITEM_TYPE_MOVIE_PACKETS:{
                            purchaseVodPackage(packageID);
                            break;
                        }
                    }
                                    dialog.cancel();
                                }
                )
                .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel), (dialog, id) -> {
                    // Cancelling reloads the list so that any row state changed by the user's tap
                    // is redrawn from the server.
                    getData();
                                    dialog.cancel();
                                }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the user to confirm turning auto-renewal on or off. The boolean picks the message text;
     * the package type picks the TV or VOD request, and the same boolean is then sent as the new
     * setting.
     */
    private void autoSubcribeDialog(String packageName, final int packageType, final int packageID, final boolean enableSubscribtion, float packetPrice)
    {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        // Turning renewal on shows the monthly price, formatted like subscribeDialog, while
        // turning it off shows a third message part instead; both use the same title.
        if (enableSubscribtion)
        {
            builder.setTitle(getResources().getString(R.string.dlg_cancel_sub_title))
                    .setMessage(
                            getResources().getString(R.string.autopurchase_msg_part1) + " "
                                    + getResources().getString(R.string.autopurchase_enable) + " "
                                    + getResources().getString(R.string.autopurchase_msg_part2) + ":\n\n"
                                    + packageName + "?\n\n"
                                    + getResources().getString(R.string.dlg_subscribe_message_part2) + " "
                                    + String.format(Locale.getDefault(), "%.2f", packetPrice) + " "
                                    + getResources().getString(R.string.currency) + " "
                                    + getResources().getString(R.string.dlg_sub_per_month))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm), (dialog, id) -> {
                                        // An unknown package type matches no case, so confirming
                                        // only closes the dialog with no request and no reload.
                                        switch (packageType){
                                            case PACKAGE_TYPE_TV:{
                                                setTvAutoSubscription(enableSubscribtion, packageID);
                                                break;
                                            }
                                            case PACKAGE_TYPE_VOD:{
                                                setVodAutoSubscription(enableSubscribtion, packageID);
                                                break;
                                            }
                                        }
                                        dialog.cancel();
                                    }
                    )
                    .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel), (dialog, id) -> {
                                        // Declining leaves the setting unchanged and reloads so
                                        // the toggle in the row matches the server again.
                                        getData();
                                        dialog.cancel();
                                    }
                    );
        } else
        {
            // The disable branch differs from the enable branch only in message text; the confirm
            // and cancel actions are the same.
            builder.setTitle(getResources().getString(R.string.dlg_cancel_sub_title))
                    .setMessage(
                            getResources().getString(R.string.autopurchase_msg_part1) + " "
                                    + getResources().getString(R.string.autopurchase_disable) + " "
                                    + getResources().getString(R.string.autopurchase_msg_part2) + ":\n\n"
                                    + packageName + "?\n\n"
                                    + getResources().getString(R.string.autopurchase_msg_part3))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dlg_subscribe_btn_confirm), (dialog, id) -> {
                                        switch (packageType){
                                            case PACKAGE_TYPE_TV:{
                                                setTvAutoSubscription(enableSubscribtion, packageID);
                                                break;
                                            }
                                            case PACKAGE_TYPE_VOD:{
                                                setVodAutoSubscription(enableSubscribtion, packageID);
                                                break;
                                            }
                                        }
                                        dialog.cancel();
                                    }
                    )
                    .setNegativeButton(getResources().getString(R.string.dlg_subscribe_btn_cancel), (dialog, id) -> {
                                        getData();
                                        dialog.cancel();
                                    }
                    );
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    //endregion

    //region Server Requests

    //region purchase

    private void purchaseTvPackage(int packageID){
        // On OK or ERROR a toast is shown and the list reloaded. A null response or any other
        // status shows nothing and does not reload.
        payment.purchaseTvPackage(token, packageID, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse purchaseResponse) {
                if (purchaseResponse != null){

                    if ("OK".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.package_purchase_ok), Toast.LENGTH_SHORT).show();
                        getData();
                    }

                    // ERROR uses the movie purchase error text for package purchases as well.
                    if ("ERROR".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                        getData();
                    }

                }
            }

            @Override
            public void purchaseError(Exception error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                getData();
            }
        });
    }

    private void purchaseVodPackage(int packageID){
        // Same handling as purchaseTvPackage, but sends the request for a VOD package.
        payment.purchaseVodPackage(token, packageID, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse purchaseResponse) {
                if (purchaseResponse != null){

                    if ("OK".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.package_purchase_ok), Toast.LENGTH_SHORT).show();
                        getData();
                    }

                    if ("ERROR".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.movie_purchase_error), Toast.LENGTH_SHORT).show();
                        getData();
                    }

                }
            }

            @Override
            public void purchaseError(Exception error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                getData();
            }
        });
    }

    //endregion

    //region get Packets for purchase

    private void getTvPackets(){
        // Loads TV packages; success with a result hides the error text and passes the non-null
        // entries to the adapter together with the current item type.
        userLoader.getPackets(token, new IOnPacketsLoadListener() {
            @Override
            public void onPacketLoadSuccess(GetPackets packetsResult) {
                List<GetPacketsResponse> availablePackets = new ArrayList<>();
                if (packetsResult != null){
                    errorText.setVisibility(View.INVISIBLE);
                    // Null entries are skipped, so a result of [a, null, b] shows two rows.
                    for (GetPacketsResponse tvpackage : packetsResult.packages){
                        if (tvpackage != null){
                            availablePackets.add(tvpackage);
                        }
                    }
                    if (userDataAdapter instanceof UserDataAdapter){
                        ((UserDataAdapter) userDataAdapter).setTvPackets(availablePackets, itemType);
                    }
                }
                else {
                    errorText.setVisibility(View.VISIBLE);
                }

                // Runs in both branches so the pull spinner stops whether or not the data could be
                // shown.
                swipeRefreshLayoutUserData.setRefreshing(false);
            }

            @Override
            public void onPacketLoadError(Exception ex) {
                swipeRefreshLayoutUserData.setRefreshing(false);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getMoviePackets(){
         // Loads VOD packages and keeps only those that report isEnabledForBuyPackage, so packages
         // not offered for sale never reach the list.
         movieLoader.getVodPackets(token, 1, null, new IOnVODPacketsLoadListener() {
            @Override
            public void onVODPacketsLoadSuccess(GetVODpackets packets) {
                List<GetVODpacketsResponse> availablePackets = new ArrayList<>();
                if (packets != null){
                    errorText.setVisibility(View.INVISIBLE);
                    for (GetVODpacketsResponse response : packets.packages){
                        if (response != null){
                            // Entries must be non-null and buyable; for example three packages
                            // with one not buyable give two rows.
                            if (response.isEnabledForBuyPackage()){
                                availablePackets.add(response);
                            }
                        }
                    }
                    if (userDataAdapter instanceof UserDataAdapter){
                        ((UserDataAdapter) userDataAdapter).setMoviePackets(availablePackets, itemType);
                    }
                }
                else
                    errorText.setVisibility(View.VISIBLE);
                swipeRefreshLayoutUserData.setRefreshing(false);
            }

            @Override
            public void onVODPacketsLoadError(Exception ex) {
                errorText.setVisibility(View.VISIBLE);
                swipeRefreshLayoutUserData.setRefreshing(false);
            }
        });
    }

    //endregion

    //region setAutoSubscription

    private void setTvAutoSubscription(boolean autoSubscribtion, int packetID){
        // Maps the boolean to the request's integer flag: true sends 1, false sends 0.
        int autopurchase;
        if (autoSubscribtion)
            autopurchase = 1;
        else
            autopurchase = 0;

        // On OK the list is reloaded silently so the row shows the new setting; ERROR and request
        // failures also reload, after the server error toast.
        payment.autopurchaseTvPackage(token, packetID, autopurchase, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse purchaseResponse) {
                if (purchaseResponse != null){

                    if ("OK".equals(purchaseResponse.status)){
                        getData();
                    }

                    if ("ERROR".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                        getData();
                    }
                }
            }

            @Override
            public void purchaseError(Exception error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                getData();
            }
        });

    }

    /**
     * VOD counterpart of setTvAutoSubscription with the same 1 or 0 flag and the same reload
     * rules.
     */
    private void setVodAutoSubscription(boolean autoSubscribtion, int packetID){
        int autopurchase;
        if (autoSubscribtion)
            autopurchase = 1;
        else
            autopurchase = 0;

        payment.autopurchaseVodPackage(token, packetID, autopurchase, new IOnPurchase() {
            @Override
            public void purchaseResult(PurchaseResponse purchaseResponse) {
                if (purchaseResponse != null){

                    if ("OK".equals(purchaseResponse.status)){
                        getData();
                    }

                    if ("ERROR".equals(purchaseResponse.status)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                        getData();
                    }
                }
            }

            @Override
            public void purchaseError(Exception error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.purchase_server_error), Toast.LENGTH_SHORT).show();
                getData();
            }
        });

    }

    //endregion

    private void getUserAcquiredMovies(){
        // Loads the movies the user has bought; null entries are skipped, and a null result shows
        // the error text while keeping the rows already shown.
        movieLoader.getUserVideos(token, new IOnVODMovies() {
            @Override
            public void onVODMoviesLoadSuccess(GetVideos videos) {
                List<GetVideosResponse> availableMovies;
                if (videos != null){
                    errorText.setVisibility(View.INVISIBLE);
                    // A non-empty list goes to the adapter with null entries removed; an empty one
                    // is handled in the else-if below.
                    if (videos.videos.size() != 0){
                        availableMovies = new ArrayList<>();
                        for (GetVideosResponse video : videos.videos){
                            if (video != null){
                                availableMovies.add(video);
                            }
                        }
                        if (userDataAdapter instanceof UserDataAdapter){
                            ((UserDataAdapter) userDataAdapter).setAcquiredMovies(availableMovies, itemType);
                        }
                    } else if (userDataAdapter instanceof UserDataAdapter){
                        // No stored movies now: rows left from an earlier load are cleared.
                        ((UserDataAdapter) userDataAdapter).setAcquiredMovies(null, itemType);
                    }
                }
                else{
                    errorText.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayoutUserData.setRefreshing(false);
            }

            @Override
            public void onVODMoviesLoadError(Exception ex) {
                // Failures keep the current rows and only show the error text, then stop the
                // spinner.
                errorText.setVisibility(View.VISIBLE);
                swipeRefreshLayoutUserData.setRefreshing(false);
            }
        });
    }

    //endregion

    //region Adapter Callbacks

    @Override
    public void subscribeTvPackage(int packetID, String packetName, float packetPrice) { subscribeDialog(packetName, packetPrice, packetID); }

    /**
     * TV and VOD auto-renewal toggles share one dialog, told apart only by the package type
     * constant passed here.
     */
    @Override
    public void setTvPackageAutoSubscribtion(boolean enableAutoSubscribe, int packetID, String packetName, float packetPrice){ autoSubcribeDialog(packetName, PACKAGE_TYPE_TV, packetID, enableAutoSubscribe, packetPrice); }

    /**
     * TV and VOD purchases share subscribeDialog, so which purchase request runs is decided there
     * from itemType, not from which callback was used.
     */
    @Override
    public void subscribeMoviePackage(int packetID, String packetName, float packetPrice) { subscribeDialog(packetName, packetPrice, packetID); }

    @Override
    public void setVodPackageAutoSubscribtion(boolean enableAutoSubscribe, int packetID, String packetName, float packetPrice){ autoSubcribeDialog(packetName, PACKAGE_TYPE_VOD, packetID, enableAutoSubscribe, packetPrice); }

    /**
     * Opens the detail screen for a purchased movie, choosing the screen from the kind of host
     * activity.
     */
    @Override
    public void selectMovie(int movieID)
    {
        Activity activity = getActivity();
        Intent movieIntent;

        // Hosted by ActivityMain, the mobile detail screen opens; any other host, including a null
        // activity, takes the TV branch.
        if (activity instanceof ActivityMain)
        {
            movieIntent = new Intent(getActivity(), ActivityMovieDetail.class);
            movieIntent.putExtra(ActivityMovieDetail.ARG_MOVIE_ID, movieID);
            startActivity(movieIntent);
        }
        else
        {
            // The TV screen has its own extra key, so the movie ID is stored under that screen's
            // ARG_MOVIE_ID.
            movieIntent = new Intent(getActivity(), ActivityMovieDetailTv.class);
            movieIntent.putExtra(ActivityMovieDetailTv.ARG_MOVIE_ID, movieID);
            startActivity(movieIntent);
        }
    }

    //endregion

}

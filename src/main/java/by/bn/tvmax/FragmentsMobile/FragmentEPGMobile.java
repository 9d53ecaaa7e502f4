/*
 * Shows one channel's programme guide for a single day as a vertical list that snaps items to the
 * top. The channel id and date come from the fragment arguments, or from saved state after
 * recreation, and onSaveInstanceState writes them back. onViewCreated builds the list and its
 * ProgramAdapter, then getProgram asks TvLoader for that day's programmes, fills the adapter and
 * scrolls near the live entry. While the fragment is started it listens on the default EventBus
 * and reloads when an update message for its own date arrives.
 */
package by.bn.tvmax.FragmentsMobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bn.tvmax.ActivityMobile.ActivityChannel;
import by.bn.tvmax.ActivityTV.ActivityMainTv;
import by.bn.tvmax.Adapter.ProgramAdapter;
import by.bn.tvmax.EventBus.ProgramAdapterMessage;
import by.bn.tvmax.R;
import by.bn.tvmax.iface.IProgramAdapterListener;
import by.bn.tvmax.iface.IProgramIDListener;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.TvLoader;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

public class FragmentEPGMobile extends Fragment implements IProgramIDListener {

    /**
     * Bundle and event keys are prefixed with the full class name so they stay distinct from keys
     * other classes put in the same Bundle or message.
     */
    public static final String ARG_CHANNEL_ID = FragmentEPGMobile.class.getName() + ".ARG_CHANNEL_ID";
    public static final String STATE_CHANNEL_ID = FragmentEPGMobile.class.getName() + ".STATE_CHANNEL_ID";
    public static final String ARG_PROGRAM_DATE = FragmentEPGMobile.class.getName() + ".ARG_PROGRAM_DATE";
    public static final String STATE_PROGRAM_DATE = FragmentEPGMobile.class.getName() + ".STATE_PROGRAM_DATE";
    /**
     * onMessageEvent compares this against ProgramAdapterMessage.message, and only a message
     * carrying exactly this text can trigger a reload.
     */
    public static final String EVENT_UPDATE_ADAPTER = FragmentEPGMobile.class.getName() + ".EVENT_UPDATE_ADAPTER";

    /**
     * Access key read from Credentials in onViewCreated; getProgram sends it, so it has to be set
     * before the first load, which the order in onViewCreated ensures.
     */
    private String token;
    private TvLoader tvLoader = new TvLoader();
    private GetProgramsByDate program;
    private RecyclerView programRecyclerView;
    private RecyclerView.Adapter programAdapter;
    private RecyclerView.LayoutManager programsLayoutManager;
    private ProgressBar epgProgress;
    private TextView epgError;
    /**
     * Channel and day this fragment shows; onViewCreated restores them from saved state or
     * arguments, and onSaveInstanceState saves them again.
     */
    private long activeChannelID;
    private DateTime selectedDate;

    /**
     * Packs the channel id and date into the arguments that onViewCreated reads on first creation;
     * the DateTime is stored as a Serializable.
     */
    public static Fragment newInstance(long channelID, DateTime date) {
        Bundle args = new Bundle();
        args.putLong(ARG_CHANNEL_ID, channelID);
        args.putSerializable(ARG_PROGRAM_DATE, date);
        Fragment fragment = new FragmentEPGMobile();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the host activity as IProgramAdapterListener, or null when the host does not
     * implement it or the fragment is detached, because getActivity() then gives null and
     * instanceof is false.
     */
    private IProgramAdapterListener getProgramAdapterListener() {
        Activity activity = getActivity();
        return activity instanceof IProgramAdapterListener ? ((IProgramAdapterListener) activity) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_mobile, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        token = Credentials.getInstance(getActivity().getApplicationContext()).getAccessKey();
        
        epgProgress = (ProgressBar) root.findViewById(R.id.epg_loading);
        epgProgress.setVisibility(View.VISIBLE);
        epgError = (TextView) root.findViewById(R.id.error_epg);
        epgError.setVisibility(View.GONE);
        programRecyclerView = (RecyclerView) root.findViewById(R.id.program_recyclerView);
        programsLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        programRecyclerView.setLayoutManager(programsLayoutManager);

        SnapHelper snapHelperStart = new GravitySnapHelper(Gravity.TOP);
        snapHelperStart.attachToRecyclerView(programRecyclerView);

        // Saved state wins over arguments, so a recreated fragment keeps the channel and date it
        // last showed rather than those it was first built with.
        if (savedInstanceState != null){
            activeChannelID = savedInstanceState.getLong(STATE_CHANNEL_ID);
            selectedDate = (DateTime) savedInstanceState.getSerializable(STATE_PROGRAM_DATE);
        } else {
            activeChannelID = getArguments().getLong(ARG_CHANNEL_ID);
            selectedDate = (DateTime) getArguments().getSerializable(ARG_PROGRAM_DATE);
        }

        // This fragment is handed to the adapter, which gives the adapter access to
        // selectedProgramID below.
        programAdapter = new ProgramAdapter(getActivity(), this, selectedDate);
        programRecyclerView.setAdapter(programAdapter);
        programRecyclerView.setHasFixedSize(false);
        // The load starts only after the adapter is attached, because the success callback writes
        // into programAdapter.
        getProgram(selectedDate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_CHANNEL_ID, activeChannelID);
        outState.putSerializable(STATE_PROGRAM_DATE, selectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        IProgramAdapterListener programAdapterListener = getProgramAdapterListener();
        // Redraws the list only when the host's currently playing date equals this fragment's day;
        // isEqual compares instants, so fragments for other days skip the redraw.
        if (programAdapterListener != null && programAdapterListener.playingDate().isEqual(selectedDate)){
            programAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means update messages reach this
        // fragment only between those two calls, and each registration is undone before the next
        // onStart registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Loads the programmes for the given date and updates the views from the callback; the
     * callback touches the progress bar, error text and adapter, so it relies on onViewCreated
     * having set them.
     */
    private void getProgram(DateTime date) {
        tvLoader.getProgram(token, activeChannelID, date, new IOnProgramLoadListener() {
            @Override
            public void onProgramLoadSuccess(GetProgramsByDate response) {
                List<GetProgramsByDateProgram> avaliablePrograms = new ArrayList<>();
                Integer livePosition = null;

                // A null response or an empty program list is handled like a failure: the error
                // text is shown and the adapter keeps whatever it held before.
                if (response != null && response.program.size() != 0) {
                    epgError.setVisibility(View.GONE);
                    program = response;

                    // Null entries are dropped. livePosition is taken after the add, so size minus
                    // 2 is the index of the entry just before the live one: if the live programme
                    // lands at index 5, the list scrolls to 4. If several entries report live, the
                    // last one wins.
                    for (GetProgramsByDateProgram prg : response.program) {
                        if (prg != null){
                            avaliablePrograms.add(prg);
                            if (prg.isLive()) {
                                livePosition = (avaliablePrograms.size() - 2);
                            }
                        }
                    }

                    if (programAdapter instanceof ProgramAdapter) {
                        ((ProgramAdapter) programAdapter).setProgramList(avaliablePrograms);
                    }

                    epgProgress.setVisibility(View.GONE);

                    // When no entry reports live, the list stays at its current position.
                    if(livePosition != null){
                        scrollToPosition(livePosition);
                    }
                } else {
                    epgError.setVisibility(View.VISIBLE);
                    epgProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgramLoadFailed(Exception ex) {
                epgError.setVisibility(View.VISIBLE);
                epgProgress.setVisibility(View.GONE);
            }
        });
    }

    private void scrollToPosition(int pos) {
        programsLayoutManager.scrollToPosition(pos);
    }

    @Override
    public Long selectedProgramID() {
        // Reads selectedProgramID straight from one of the two known host activities; any other
        // host, or no host, yields null.
        Activity activity = getActivity();

        if (activity instanceof ActivityChannel) {
            return ((ActivityChannel) activity).selectedProgramID;
        } else if (activity instanceof ActivityMainTv) {
            return ((ActivityMainTv) activity).selectedProgramID;
        } else
            return null;
    }

    @Subscribe
    public void onMessageEvent(ProgramAdapterMessage event) {
        // Both the message text and the date must match, so guide fragments for different days can
        // share the bus while only the one for the event's date reloads.
        if (EVENT_UPDATE_ADAPTER.equals(event.message) && event.date.isEqual(selectedDate)) {
            getProgram(selectedDate);
        }
    }
}

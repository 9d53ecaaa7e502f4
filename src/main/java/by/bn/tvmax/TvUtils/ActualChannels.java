/*
 * Keeps a cached channel playlist and a program list for one channel and day, each refreshed by a
 * timer task that calls the TvLoader with an access key read once when the object is built. Each
 * start method cancels its previous timer and schedules one task to run once, one minute later,
 * because Timer.schedule(task, delay) does not repeat. A loaded result replaces the cached list
 * only when it holds at least one non-null item, so an empty or failed load keeps the earlier
 * data. The program start method sets the channel id and day that the next program load reads.
 */
package by.bn.tvmax.TvUtils;

import by.galnodex.tv.core.GalnodexApp;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.TvLoader;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class ActualChannels {
    /**
     * Delay in milliseconds (60000 ms is one minute), used as the one-shot delay for both timers.
     */
    public static Long ONE_MINUTE_REFRESH_DELAY = 60000L;
    public static int NULL_ID = -1;

    /**
     * Fixed when the object is built, so a null day passed later still means this
     * construction-time day, even after midnight.
     */
    private DateTime todayDay = new DateTime(System.currentTimeMillis());
    private DateTime selectedDay = new DateTime();

    private Timer refreshTimer;
    private Timer refreshProgramListTimer;
    private TvLoader tvLoader = new TvLoader();
    /**
     * Read once at construction; a key changed afterwards is not seen by this instance.
     */
    private String token = Credentials.getInstance(GalnodexApp.getContext()).getAccessKey();
    private RefreshTimer mRefreshTimerTask;
    private RefreshProgramTimer mRefreshProgramTimer;
    private GetProgramsByDateProgram liveProgram;
    private long actualChannelID;

    private List<GetPlaylistChannels> actualChannels = new ArrayList<>();
    private List<GetProgramsByDateProgram> actualProgramList = new ArrayList<>();

    /**
     * The first channel load runs one minute after this call, not at once, and runs only once.
     */
    public void startKeepActualChannelsTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // A cancelled Timer cannot be reused, so a new one is created on every start.
        refreshTimer = new Timer();
        mRefreshTimerTask = new RefreshTimer();
        refreshTimer.schedule(mRefreshTimerTask, ONE_MINUTE_REFRESH_DELAY);
    }

    /**
     * Cancelling drops a task that has not run yet; a task that is already running still finishes.
     */
    public void killActualChannelsTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void loadActualChannels() {
        tvLoader.getPlaylist(token, null, 0, new IOnPlaylistLoadListener() {
            @Override
            public void onPlaylistLoadSuccess(GetPlaylist playlist) {
                List<GetPlaylistChannels> avaliableChannels = new ArrayList<>();
                if (playlist != null) {
                    // Numbers start at 1 and advance only for non-null entries, so three entries
                    // with a null in the middle get 1 and 2.
                    int channelNum = 1;

                    for (GetPlaylistChannels tvChannel : playlist.channels) {
                        if (tvChannel != null) {
                            // Writes the number into the loaded channel object itself.
                            tvChannel.channelNum = channelNum;
                            avaliableChannels.add(tvChannel);
                            channelNum++;
                        }
                    }

                    // Clears and refills the same list object, so callers holding it see the new
                    // contents.
                    if (avaliableChannels.size() > 0) {
                        actualChannels.clear();
                        actualChannels.addAll(avaliableChannels);
                    }
                }
            }

            @Override
            public void onPlaylistLoadError(Exception ex) {

            }
        });
    }

    class RefreshTimer extends TimerTask {
        public void run() {
            loadActualChannels();
        }
    };

    public GetProgramsByDateProgram getLiveProgram() {
        return liveProgram;
    }

    /**
     * Returns the live list, not a copy; its contents change when a refresh succeeds.
     */
    public List<GetProgramsByDateProgram> getActualProgramList() {
        return actualProgramList;
    }

    /**
     * Returns the first channel whose category equals the id, or null when none matches.
     */
    public GetPlaylistChannels getChannelsByCategoryID(int categoryID) {
        for (GetPlaylistChannels channel : actualChannels) {
            if(channel != null && channel.category == categoryID) {
                return channel;
            }
        }
        return null;
    }

    //-----------------------Actual Programs day---------------------

    public void startKeepActualProgramsTimer(int channelID, DateTime day) {
        // Both values are stored here and read only when the scheduled load runs. A null day falls
        // back to todayDay.
        this.actualChannelID = channelID;
        if (day == null) {
            this.selectedDay = todayDay;
        } else {
            this.selectedDay = day;
        }
        // Cancels a pending program load, so only the most recent channel and day request is run.
        if (refreshProgramListTimer != null) {
            refreshProgramListTimer.cancel();
        }
        refreshProgramListTimer = new Timer();
        mRefreshProgramTimer = new RefreshProgramTimer();
        refreshProgramListTimer.schedule(mRefreshProgramTimer, ONE_MINUTE_REFRESH_DELAY);
    }

    public void killActualProgramsTimer() {
        if (refreshProgramListTimer != null) {
            refreshProgramListTimer.cancel();
            refreshProgramListTimer = null;
        }
    }

    private void loadActualPrograms() {
        tvLoader.getProgram(token, actualChannelID, selectedDay, new IOnProgramLoadListener() {
            @Override
            public void onProgramLoadSuccess(GetProgramsByDate response) {
                List<GetProgramsByDateProgram> avaliablePrograms = new ArrayList<>();
                // A null or empty response leaves both the list and liveProgram unchanged.
                if (response != null && response.program.size() != 0) {
                    for (GetProgramsByDateProgram programItem : response.program) {
                        if (programItem != null) {
                            avaliablePrograms.add(programItem);
                            // When several items report live, the last one wins. liveProgram is
                            // never cleared, so it can hold a program from an earlier load.
                            if (programItem.isLive()) {
                                liveProgram = programItem;
                            }
                        }
                    }
                    if (avaliablePrograms.size() > 0) {
                        actualProgramList.clear();
                        actualProgramList.addAll(avaliablePrograms);
                    }
                }
            }

            @Override
            public void onProgramLoadFailed(Exception ex) {
            }
        });
    }

    class RefreshProgramTimer extends TimerTask {
        public void run() {
            loadActualPrograms();
        }
    };
}

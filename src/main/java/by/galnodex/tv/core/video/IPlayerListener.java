/*
 * Callbacks through which a player fragment reports playback state and errors to its host.
 */
package by.galnodex.tv.core.video;

public interface IPlayerListener {
    void onVideoPrepare();
    void onVideoPlay();
    void onVideoPause();
    void onVideoResume();
    void onVideoBuffering();
    void onVideoEnd();
    void onVideoError(Exception ex);
    void onVideoStop();
}

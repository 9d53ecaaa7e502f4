/*
 * Commands a host uses to drive playback, with positions and durations as int milliseconds.
 */
package by.galnodex.tv.core.video;

public interface IPlayerController {
    void stop();
    void pause();
    void resume();
    boolean isPlaying();
    int getPosition();
    int getBufferedPosition();
    int getDuration();
    int rewind(int ms);
    int forward(int ms);
    void seek(int position);
    void setResumePosition(int position);
}

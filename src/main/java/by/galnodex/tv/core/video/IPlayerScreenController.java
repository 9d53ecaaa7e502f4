/*
 * Lets a host ask for a surface re-layout or change the video aspect mode.
 */
package by.galnodex.tv.core.video;

public interface IPlayerScreenController {
    void updateScreen();
    void setAspectRatioMode(int mode);
}

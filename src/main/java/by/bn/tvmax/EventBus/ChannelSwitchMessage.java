/*
 * Event payload pairing a text message with a channel position, which stays writable after
 * construction.
 */
package by.bn.tvmax.EventBus;

public class ChannelSwitchMessage {

    public final String message;
    public int channelPosition;

    public ChannelSwitchMessage(String message, int channelPosition) {
        this.message = message;
        this.channelPosition = channelPosition;
    }


}

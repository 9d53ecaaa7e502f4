package by.bn.tvmax.iface;

/**
 * Channel list actions, each carrying the channel id and its title or stream URL.
 */
public interface IChannelsAdapterListener {
    void addFavoriteChannel(Long channelID, int position, String channelTitle);

    void removeFavoriteChannel(Long channelID, int position, String channelTitle);

    void selectChannel(Long channelID, String videoURL);
}

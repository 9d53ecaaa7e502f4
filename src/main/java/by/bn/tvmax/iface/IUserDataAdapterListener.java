/*
 * Callbacks for user-data actions: opening a movie, buying TV or movie packages, and turning
 * auto-subscription on or off with the product's id, name and price.
 */
package by.bn.tvmax.iface;

public interface IUserDataAdapterListener {
    void selectMovie(int movieID);

    void setTvPackageAutoSubscribtion(boolean isActive, int productID, String productName, float price);

    void subscribeTvPackage(int packetID, String packetName, float packetPrice);

    void setVodPackageAutoSubscribtion(boolean isActive, int productID, String productName, float price);

    void subscribeMoviePackage(int packetID, String packetName, float packetPrice);
}

/*
 * Holds one main-list entry's type and name, plus three lists (categories, channels and archive
 * dates) that stay null until set. Each list has an is-loaded check, a getter that returns a new
 * ArrayList copy or null, and a setter that stores the caller's list as given. All are
 * synchronized on the instance, so a reader on another thread sees a completed set.
 */
package by.bn.tvmax.model;

import by.galnodex.tv.core.api.model.GetPlaylistChannels;
import by.galnodex.tv.core.api.model.TvCategory;

import java.util.ArrayList;
import java.util.List;

public class TvMainLists {

    public int itemType;
    public String name;
    /**
     * The list fields are transient, so Java serialization skips them, and they come back as null
     * after deserialization.
     */
    public transient List<TvCategory> categories;
    public transient List<GetPlaylistChannels> channels;
    public transient List<TvArchive> tvArchives;

    public boolean isBookmarks = false;

    public TvMainLists(){}

    public TvMainLists(int type, String name){
        this.itemType = type;
        this.name = name;
    }

    public synchronized boolean isCategoriesLoaded(){
        if (categories == null)
            return false;
        else
            return true;
    }


    public synchronized List<TvCategory> getCategories(){
        // The copy is shallow: the list is new but the elements are shared, and changes to the
        // copy do not reach this object.
        if(categories!= null)
            return new ArrayList<>(categories);
        else
            return null;
    }


    public synchronized void setCategories(List<TvCategory> categories){
        // Stores the reference itself, so later changes the caller makes to that list show through
        // getCategories.
        this.categories = categories;
    }


    public synchronized boolean isChannelsLoaded(){
        if (channels == null)
            return false;
        else
            return true;
    }


    public synchronized List<GetPlaylistChannels> getChannels(){
        if(channels != null)
            return new ArrayList<GetPlaylistChannels>(channels);
        else
            return null;
    }


    /**
     * Updates the flag and the list under one lock, so a synchronized reader never sees one
     * without the other.
     */
    public synchronized void setChannels(List<GetPlaylistChannels> channels, boolean isBookmarks){
        this.isBookmarks = isBookmarks;
        this.channels = channels;
    }


    public synchronized boolean isDatesLoaded(){
        if (tvArchives == null)
            return false;
        else
            return true;
    }


    public synchronized List<TvArchive> getDates(){
        if(tvArchives != null)
            return new ArrayList<TvArchive>(tvArchives);
        else
            return null;
    }


    public synchronized void setDates(List<TvArchive> tvArchives){
        this.tvArchives = tvArchives;
    }
}

/*
 * Holds one archive date with a name and a recorded code. A code of 1 means recorded and -1 means
 * a future date; any other value matches neither check.
 */
package by.bn.tvmax.model;

import org.joda.time.DateTime;

public class TvArchive {
    public DateTime epgDate;
    public String name;
    public int recorded;


    public TvArchive(DateTime epgDate, String name, int recorded){
        this.epgDate = epgDate;
        this.name = name;
        this.recorded = recorded;
    }


    public boolean isDateRecorded() {
        if (recorded == 1)
            return true;
        else
            return false;
    }


    public boolean isFutureDate() {
        if(recorded == -1)
            return true;
        else
            return false;
    }
}

/*
 * Request parameters for a channel's program on one day, nested under a params field; instances
 * come only from create, since the constructor is private.
 */
package by.galnodex.tv.core.api.model;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ParamsGetProgramByDate {
    public Params params;

    private ParamsGetProgramByDate(Params params) {
        this.params = params;
    }

    public static ParamsGetProgramByDate create(Params params) {
        return new ParamsGetProgramByDate(params);
    }

    public static class Params {
        public String date;
        public String channel;

        public Params(Long channel, DateTime date) {
            // Keeps only the calendar day in the DateTime's own zone, formatted as four-digit
            // year, month and day joined by hyphens.
            this.date = DateTimeFormat.forPattern("yyyy-MM-dd").print(date);
            // A null channel becomes the text "null" through String.valueOf.
            this.channel = String.valueOf(channel);
        }
    }
}

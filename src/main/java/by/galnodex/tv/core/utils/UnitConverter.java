package by.galnodex.tv.core.utils;

import by.galnodex.tv.core.GalnodexApp;

import org.joda.time.format.DateTimeFormat;

public class UnitConverter {

    public static int dpToPx(int dp) {
        return Math.round(dp * GalnodexApp.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * The rental end, in epoch seconds, as a date in the device's zone.
     */
    public static String formatDateMovies(long end) {
        return DateTimeFormat.forPattern("dd.MM.yyyy").print(end * 1000L);
    }
}

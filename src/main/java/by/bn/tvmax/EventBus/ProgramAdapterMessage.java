/*
 * Event payload pairing a text message with a Joda DateTime; the constructor always replaces the
 * field's default current time, even with null.
 */
package by.bn.tvmax.EventBus;

import org.joda.time.DateTime;

public class ProgramAdapterMessage {

    public final String message;
    public DateTime date = new DateTime();

    public ProgramAdapterMessage(String message, DateTime date) {
        this.message = message;
        this.date = date;
    }

}

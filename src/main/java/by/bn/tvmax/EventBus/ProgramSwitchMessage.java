/*
 * Event payload pairing a text message with a program position, which stays writable after
 * construction.
 */
package by.bn.tvmax.EventBus;

public class ProgramSwitchMessage {

    public final String message;
    public int programPosition;

    public ProgramSwitchMessage(String message, int programPosition) {
        this.message = message;
        this.programPosition = programPosition;
    }


}

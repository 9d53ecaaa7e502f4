/*
 * Callback for choosing a program; it passes the full list, the chosen item, its position and the
 * playing date that playingDate supplies.
 */
package by.bn.tvmax.iface;

import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;

import java.util.List;

import org.joda.time.DateTime;

public interface IProgramAdapterListener {
    void selectProgram(List<GetProgramsByDateProgram> programsList,
                               GetProgramsByDateProgram selectedProgram, int position, DateTime playingDate);

    DateTime playingDate();
}

/*
 * Supplies the id of the selected program as a boxed Long.
 */
package by.bn.tvmax.iface;

public interface IProgramIDListener {
    Long selectedProgramID();
}

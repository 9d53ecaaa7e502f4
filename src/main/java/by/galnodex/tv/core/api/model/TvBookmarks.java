/*
 * Declares no fields or methods, so instances carry no data.
 */
package by.galnodex.tv.core.api.model;

public class TvBookmarks {

}

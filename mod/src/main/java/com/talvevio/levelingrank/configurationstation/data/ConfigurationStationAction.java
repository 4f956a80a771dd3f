/*
 * Lists the requests the station screen sends the server in its packets.
 */
package com.talvevio.levelingrank.configurationstation.data;

public enum ConfigurationStationAction {
    SAVE,
    CLEAR,
    SET_DIFFICULTY
}

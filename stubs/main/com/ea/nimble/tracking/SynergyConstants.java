// Stand-in for Nimble (the game maker's SDK, served by no registry): the tracking constants the game names.
package com.ea.nimble.tracking;

/**
 * Tracking event and key types; value is the number that the game's event table passes on.
 */
public enum SynergyConstants {
    EVT_KEYTYPE_SCORE(1),
    EVT_KEYTYPE_ENUMERATION(2),
    EVT_GAMEPLAY_PROGRESSION_SPGAME_START(3),
    EVT_GAMEPLAY_PROGRESSION_SPGAME_CONTINUE(4),
    EVT_GAMEPLAY_PROGRESSION_SPGAME_QUIT(5),
    EVT_GAMEPLAY_PROGRESSION_SPGAME_COMPLETE(6),
    EVT_GAMEPLAY_PROGRESSION_SPGAME_SCORE(7),
    EVT_GAMEPLAY_PROGRESSION_TUTORIAL_COMPLETE(8),
    EVT_GAMEPLAY_PROGRESSION_MPGAME_START(9),
    EVT_GAMEPLAY_PROGRESSION_MPGAME_DISCONNECT(10),
    EVT_GAMEPLAY_PROGRESSION_MPGAME_COMPLETE(11),
    EVT_GAMEPLAY_PROGRESSION_MPGAME_TIME_SPENT(12),
    EVT_ACCESS_WIFI_MENU(13),
    EVT_MENU_PROGRESSION_MAINMENU_SUBMENU_SELECTED(14);

    public final int value;

    SynergyConstants(int value) {
        this.value = value;
    }
}

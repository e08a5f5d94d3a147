/*
 * Shared layout, timing and server settings read as statics across the game. Two fields are not
 * final, so any code may change them at runtime.
 */
package de.wellabex.app;

/**
 * Class: DoorGlobals
 *
 * This holds the globals...
 *
 */
public class DoorGlobals
{
    /**
     * The virtual size of 800 by 480 gives a 5:3 aspect ratio.
     */
    public static final int VirtualWidth = 800;
    public static final int VirtualHeight = 480;
    public static final int UIButtonHeight = 45;
    public static final int UIButtonWidth = 350;
    public static final int DoorSwitchTime = 450;
    public static final int DoorSwitchTimeHardMode = 250;
    public static final int DoorDeadTime = 3000;
    public static final int HTTPTimeOut = 15000;
    public static final int PauseTimeAfterFailClick = 800;
    /**
     * The system property "rankListURL" points the game at another ranking server.
     */
    public static final String RankListURL = System.getProperty("rankListURL", "https://www.ranking.example/app-work/ranking.php");

    public static final boolean SwitchToTitleIfNameExists = true;

    public static boolean ClickGeneratesNewDoor = true;

    public static float PowerBarAddition = 5f;
}

/*
 * Plays the real game headless through the GameTestBase helpers: screens are reached by clicking
 * their localized labels, doors by tapping fixed points, and results are read from private fields
 * and from the shared preferences. Each test starts with empty preferences, so values written
 * before start() choose between registration and the title, and set hard mode, music and the
 * stored counts. tapDoor reads which door is lit on the game's loop thread before it taps, so the
 * tap lands on the side the test asks for.
 */
package de.wellabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;

public class GameJobsTest extends GameTestBase {
    private static final String IN_GAME = "music/in-game.ogg";
    private static final String HARD_MODE_MUSIC = "music/Rolemusic_-_04_-_The_Pirate_And_The_Dancer.ogg";

    /**
     * A stored name makes start() skip registration and open the title screen.
     */
    private void startAsPlayer() throws Exception {
        prefs.putString("PlayerName", "Alice").flush();
        start();
    }

    private GameScreen play() throws Exception {
        click(text("btn_play"));
        return (GameScreen) game.getScreen();
    }

    /** Taps the door that is not lit (valid) or the lit one (wrong). */
    private void tapDoor(GameScreen screen, boolean valid) throws Exception {
        int lit = onGame(() -> field(screen, "currentDoor"));
        // Door 0 sits at x 160 and door 1 at x 640. For example, with door 1 lit and valid true,
        // (1 == 0) == true is false, so the tap goes to 160, the unlit door 0.
        tap((lit == 0) == valid ? 640 : 160, 217);
    }

    private int total(GameScreen screen) throws Exception {
        return onGame(() -> ((GameSession) field(screen, "mGameSession")).getTotalDoors());
    }

    @Test
    public void startOpensRegistrationForANewPlayerElseTheTitle() throws Exception {
        start();
        assertTrue(game.getScreen() instanceof RegisterScreen);
        assertTrue(shows(text("register_menu_title")));

        // stopApp and startApp give a new app with a new, empty preferences folder, so the name
        // stored next is the only saved state.
        stopApp();
        startApp();
        startAsPlayer();
        assertTrue(game.getScreen() instanceof TitleScreen);
        assertTrue(shows(text("btn_play")));
    }

    @Test
    public void aTypedValidNameIsStoredAndOpensTheTitle() throws Exception {
        start();
        click(actor -> actor instanceof TextField);
        type("Bob 2");
        click(text("btn_register"));
        assertEquals("Bob 2", prefs.getString("PlayerName"));
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void eachInvalidNameShowsItsOwnMessage() throws Exception {
        start();
        // Each pair holds a name and the message key it must show: a single letter, only spaces, a
        // leading space and a punctuation mark.
        String[][] cases = {{"B", "errorbox_invalid_name_msg"}, {"   ", "errorbox_invalid_name_msg2"},
                {" Bob", "errorbox_invalid_name_msg3"}, {"Bob!", "errorbox_invalid_name_msg4"}};
        for (String[] name : cases) {
            click(actor -> actor instanceof TextField);
            // Five backspaces clear the previous attempt, which is at most four characters long,
            // before the next name is typed.
            type("\b\b\b\b\b" + name[0]);
            click(text("btn_register"));
            assertTrue(name[0], shows(text(name[1])));
            click("OK");
        }
        // None of the names was saved, and the screen stays on registration.
        assertFalse(prefs.contains("PlayerName"));
        assertTrue(game.getScreen() instanceof RegisterScreen);
    }

    @Test
    public void titleMenuOpensEachScreenAndPlaysMenuMusic() throws Exception {
        startAsPlayer();
        assertTrue(music.get("music/startScreen.mp3").isPlaying());
        // No game has been played yet, so the upload ends in the not-played dialog.
        click(text("btn_upload_stats"));
        assertTrue(shows(text("dialog_upload_score_not_played_msg")));
        click("OK");

        click(text("btn_my_statistics"));
        assertTrue(game.getScreen() instanceof MyStatsScreen);
        click(text("btn_main_menu"));
        click(text("btn_options"));
        assertTrue(game.getScreen() instanceof OptionsScreen);
        click(text("btn_main_menu"));
        click(text("btn_ranking"));
        assertTrue(game.getScreen() instanceof RankingScreen);
        // No ranking server runs in this test, so fetching the list fails and the error dialog
        // shows.
        waitFor(text("errorbox_failed_to_get_rank_list_msg"));
        click("OK");
        click(text("btn_play"));
        assertTrue(game.getScreen() instanceof GameScreen);
    }

    @Test
    public void menuMusicStaysOffWhenPlayMusicIsOff() throws Exception {
        prefs.putBoolean("PlayMusic", false);
        startAsPlayer();
        assertFalse(music.get("music/startScreen.mp3").isPlaying());
    }

    @Test
    public void playCountsValidClicksFallsBackOnTheLitDoorAndBackLeaves() throws Exception {
        startAsPlayer();
        GameScreen screen = play();
        // Entering play turns the banner on through the mocked AdHandler.
        verify(adHandler).showAds(true);
        assertTrue(music.get(IN_GAME).isPlaying());

        tapDoor(screen, true);
        tapDoor(screen, true);
        assertEquals(2, total(screen));
        assertEquals(2, prefs.getInteger("ValidClicks"));
        assertEquals(2, prefs.getInteger("BestDoorScore"));
        // Each valid door adds 5 percent to the bar: two doors give 10, and the later test reaches
        // 95 after 19 doors and a full bar after 20.
        assertEquals(10f, (float) onGame(() -> field(screen, "powerBarPercent")), 0);

        tapDoor(screen, false);
        // A wrong door drops the session total to 0 and counts a fail, while the best score stays
        // at 2.
        assertEquals(0, total(screen));
        assertEquals(1, prefs.getInteger("FailClicks"));
        assertEquals(2, prefs.getInteger("BestDoorScore"));
        // paused for 800 ms: a click now does not count
        tapDoor(screen, true);
        assertEquals(0, total(screen));

        // keyDown is called on the screen directly, on the loop thread, rather than going through
        // the input processor.
        onGame(() -> screen.keyDown(Input.Keys.BACK));
        assertTrue(game.getScreen() instanceof TitleScreen);
        verify(adHandler).showAds(false);
    }

    @Test
    public void aFullBarShowsTheKeyWhichSavesTheCheckpointForTheNextFailure() throws Exception {
        startAsPlayer();
        GameScreen screen = play();
        for (int i = 0; i < 19; i++)
            tapDoor(screen, true);
        // Nineteen valid doors put the bar at 95 percent, one door short of full, so saving is not
        // yet possible.
        assertFalse(onGame(() -> field(screen, "canSave")));
        tap(400, 220); // the key is hidden until the bar is full
        // The tap on the hidden key changed nothing, not even the bar.
        assertEquals(95f, (float) onGame(() -> field(screen, "powerBarPercent")), 0);
        tapDoor(screen, true);
        assertTrue(onGame(() -> field(screen, "canSave")));

        // Using the key stores the current 20 doors as the TotalDoors checkpoint and empties the
        // bar.
        tap(400, 220);
        assertFalse(onGame(() -> field(screen, "canSave")));
        assertEquals(0f, (float) onGame(() -> field(screen, "powerBarPercent")), 0);
        assertEquals(20, prefs.getInteger("TotalDoors"));

        tapDoor(screen, true);
        tapDoor(screen, false);
        // After the failure the total falls back to the 20-door checkpoint instead of to zero.
        assertEquals(20, total(screen));
    }

    @Test
    public void threeSecondsWithoutAClickResetTheTotal() throws Exception {
        startAsPlayer();
        GameScreen screen = play();
        tapDoor(screen, true);
        // A frame right after the click must keep the total, so the reset below comes only from
        // the idle time.
        frames(1);
        assertEquals(1, total(screen));
        onGame(() -> {
            GameSession session = field(screen, "mGameSession");
            // Moving the last interaction back by DoorDeadTime makes the next frame see the idle
            // limit as reached, with no real waiting.
            session.setLastInteraction(session.getLastInteraction() - DoorGlobals.DoorDeadTime);
            return null;
        });
        frames(1);
        assertEquals(0, total(screen));
        // The default of -1 shows that TotalDoors was written as 0 and is not just missing.
        assertEquals(0, prefs.getInteger("TotalDoors", -1));
    }

    @Test
    public void hardModeShowsThePaintingHasNoBarAndDropsToZero() throws Exception {
        // A stored checkpoint of 5 is set so the test can show that hard mode starts the total at
        // 0 anyway.
        prefs.putBoolean("HardMode", true).putInteger("TotalDoors", 5);
        startAsPlayer();
        GameScreen screen = play();
        // The painting's sprite field is set only when the screen runs in hard mode.
        assertNotNull(onGame(() -> field(screen, "mSpriteCencil")));
        assertTrue(music.get(HARD_MODE_MUSIC).isPlaying());
        assertFalse(music.get(IN_GAME).isPlaying());
        assertEquals(0, total(screen));

        tapDoor(screen, true);
        tapDoor(screen, true);
        assertEquals(2, total(screen));
        assertEquals(0f, (float) onGame(() -> field(screen, "powerBarPercent")), 0);
        tapDoor(screen, false);
        assertEquals(0, total(screen));
        // In hard mode a failure starts no pause, so pausedUntil stays 0.
        assertEquals(0L, (long) onGame(() -> field(screen, "pausedUntil")));
    }

    @Test
    public void optionsMusicBoxStoresPlayMusicAndTenClicksRevealHardMode() throws Exception {
        startAsPlayer();
        click(text("btn_options"));
        click(text("options_play_music"));
        assertFalse(prefs.getBoolean("PlayMusic", true));
        assertFalse(music.get("music/startScreen.mp3").isPlaying());
        click(text("options_play_music"));
        assertTrue(prefs.getBoolean("PlayMusic", false));
        assertTrue(music.get("music/startScreen.mp3").isPlaying());

        // Seven more clicks, nine in all with the two above, still leave the hard-mode option
        // hidden; the tenth click below shows it.
        for (int i = 2; i < 9; i++)
            click(text("options_play_music"));
        assertFalse(shows(text("options_hard_mode")));
        click(text("options_play_music"));
        click(text("options_hard_mode"));
        assertTrue(prefs.getBoolean("HardMode", false));

        click(text("btn_main_menu"));
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void myStatisticsShowsTheStoredCounts() throws Exception {
        // The overall count shown is the sum of the two stored counts: 12 valid and 3 failed make
        // 15.
        prefs.putInteger("ValidClicks", 12).putInteger("FailClicks", 3).putInteger("BestDoorScore", 7);
        startAsPlayer();
        click(text("btn_my_statistics"));
        assertTrue(shows(text("my_statistics_valid_clicks") + " 12"));
        assertTrue(shows(text("my_statistics_fail_clicks") + " 3"));
        assertTrue(shows(text("my_statistics_overall_clicks") + " 15"));
        assertTrue(shows(text("my_statistics_most_opened_doors") + " 7"));
        click(text("btn_main_menu"));
        assertTrue(game.getScreen() instanceof TitleScreen);
    }
}

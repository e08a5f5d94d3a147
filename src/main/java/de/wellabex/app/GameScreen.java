/*
 * Runs one play session of a two-door tapping game on a libGDX screen. On a timer, render calls
 * setActiveDoor to highlight one door at random, and touchDown sends taps to onDoorClick. A tap on
 * the door that is not highlighted raises the door count, and in normal mode it also fills the
 * power bar. A tap on the highlighted door resets the count to the saved value in normal mode, or
 * to zero in hard mode. A full bar shows a key, and tapping it stores the count through
 * GameSession.save. render also zeroes the count after a period with no taps, and the audio that
 * later calls use is fetched in show.
 */
package de.wellabex.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

/**
 * The constructor registers this object as the input processor, so every tap and key press passes
 * through touchDown and keyDown first, and the Stage only sees the events these methods forward.
 */
public class GameScreen implements Screen, InputProcessor
{
    // Audio
    private Music       mMusicBackground;
    /**
     * The sound and music fields are assigned in show rather than in the constructor, so
     * onDoorClick, setBarPercentage and dispose depend on show having already run.
     */
    private Sound       mSoundOpenDoor;
    private Sound       mSoundClosedDoor;
    private Music       mSoundFireplace;
    private Sound       mSoundFailClick;
    private Sound       mSoundPowerBarFull;

    // Game logic
    private boolean     isHardMode                      = false;
    /**
     * Set only when the bar makes the move to exactly 100 in setBarPercentage, and cleared by
     * saveGameFromKey or the idle timeout in normal mode; it decides whether the key is drawn and
     * whether it can be tapped.
     */
    private boolean     canSave                         = false;
    /**
     * Bar fill from 0 to 100; setBarPercentage caps values above 100 but applies no lower bound.
     */
    private float       powerBarPercent                 = 0;
    /**
     * Epoch milliseconds until which door taps and the idle timer are suspended; 0 means not
     * paused.
     */
    private long        pausedUntil                     = 0;
    /**
     * Index of the highlighted door, 0 for left and 1 for right; a tap on this door counts as a
     * failed click.
     */
    private int         currentDoor                     = 0;
    /**
     * Start of the current switch interval, in epoch milliseconds; at 0 the first render call
     * switches the door right away.
     */
    private long        lastDoorChange                  = 0;

    // Graphics
    private DoorChallenge mGame;
    private GameSession   mGameSession;
    private GameHUD       mGameHUD;
    private SpriteBatch mBatch;
    private OrthographicCamera mCamera;
    private StretchViewport mViewPort;
    private Stage               mStage;

    private Sprite      mSpriteBackground;
    private Sprite      mSpriteDoor1;
    private Sprite      mSpriteDoorActive1;
    private Sprite      mSpriteDoor2;
    private Sprite      mSpriteDoorActive2;

    private Sprite      mSpriteIsabell;     // left eye open
    private Sprite      mSpriteIsabell2;    // right eye open
    private Sprite      mSpriteEyeWideOpen; // when player failed clicked
    private Sprite      mSpriteSaveKey;

    private Sprite      mSpritePictureFrame;
    private Sprite      mSpriteCencil;          // only hard mode
    private Sprite      mSpriteCencilFrame;     // different frame in Hard Mode

    private Sprite      mSpriteBarFill;
    private Sprite      mPowerBar;
    private ParticleEffect mFireParticle;

    private Label           mLabelDebug1;
    private Table           mDebugTable;

    /**
     * Set by a failed click and cleared by a save, so the idle countdown in render keeps running
     * after a failed click even when the saved and total counts are equal.
     */
    private boolean         failClickedSinceSave;

    public GameScreen(DoorChallenge game, int totalDoors)
    {
        mGame = game;
        // Hard mode is read once here, and it fixes the sprites, particle file, music and rules
        // for the whole life of this screen.
        isHardMode = mGame.getPreferences().getBoolean("HardMode", false);

        mGame.stopMenuMusic();
        mGameSession = new GameSession(0, 0, TimeUtils.millis());
        mGameHUD = new GameHUD(mGame, mGameSession);

        // A stored count is restored only in normal mode. Setting both total and saved to it makes
        // render's condition see saved equal to total, so the idle countdown waits for the next
        // tap.
        if (game.getPreferences().contains("TotalDoors") && isHardMode == false)
        {
            mGameSession.setTotalDoors(game.getPreferences().getInteger("TotalDoors"));
            mGameSession.setSavedDoor(mGameSession.getTotalDoors());
        }
        else
        {
            Gdx.app.log("Game", "Savegame not found");
        }

        mBatch = new SpriteBatch();
        mCamera = new OrthographicCamera();
        mViewPort = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, mCamera);
        // Centring the camera on half the virtual size puts world (0,0) in the bottom-left corner,
        // and all the sprite positions below rely on that.
        mCamera.position.set(mCamera.viewportWidth / 2, mCamera.viewportHeight / 2, 0);

        mStage = new Stage(mViewPort);
        mViewPort.apply();

        // Input now bypasses the Stage unless touchDown or touchUp forward it.
        Gdx.input.setInputProcessor(this);

        mGame.loadGameAssets();

        AssetManager manager = mGame.getAssetManager();

        mSpriteBackground = new Sprite(manager.get("rooms/default/background.png", Texture.class));
        mSpriteBackground.setSize(mViewPort.getWorldWidth(), mViewPort.getWorldHeight());

        // load left door
        mSpriteDoor1 = new Sprite(manager.get("rooms/default/door_left.png", Texture.class));
        // The closed door sprites' bounds double as the tap areas in touchDown; this left door
        // covers x 80 to 240 and y 67 to 367.
        mSpriteDoor1.setSize(160, 300);
        mSpriteDoor1.setPosition(80, 67);

        // load active left door
        mSpriteDoorActive1 = new Sprite(manager.get("rooms/default/door_active_left.png", Texture.class));
        mSpriteDoorActive1.setSize(402, 350);
        mSpriteDoorActive1.setPosition(21, 42);
        // Active overlays stay invisible until setActiveDoor sets one of them to full alpha.
        mSpriteDoorActive1.setAlpha(0.0f);

        // load right door
        mSpriteDoor2 = new Sprite(manager.get("rooms/default/door_right.png", Texture.class));
        mSpriteDoor2.setSize(160, 300);
        mSpriteDoor2.setPosition(560, 67);

        // load active right door
        mSpriteDoorActive2 = new Sprite(manager.get("rooms/default/door_active_right.png", Texture.class));
        mSpriteDoorActive2.setSize(402, 350);
        mSpriteDoorActive2.setPosition(377, 42);
        mSpriteDoorActive2.setAlpha(0.0f);

        // eye
        mSpriteIsabell = new Sprite(manager.get("rooms/default/eye_left.png", Texture.class));
        mSpriteIsabell.setSize(120, 80);
        mSpriteIsabell.setPosition(mViewPort.getWorldWidth() / 2 - 60, 290);
        // Eye sprites share one position and are switched only by alpha, in setActiveDoor and in
        // the failed-click branch.
        mSpriteIsabell.setAlpha(0.0f);

        mSpriteIsabell2 = new Sprite(manager.get("rooms/default/eye_right.png", Texture.class));
        mSpriteIsabell2.setSize(120, 80);
        mSpriteIsabell2.setPosition(mViewPort.getWorldWidth() / 2 - 60, 290);
        mSpriteIsabell2.setAlpha(0.0f);

        mSpriteEyeWideOpen = new Sprite(manager.get("rooms/default/eye_wideopen.png", Texture.class));
        mSpriteEyeWideOpen.setSize(120, 80);
        mSpriteEyeWideOpen.setPosition(mViewPort.getWorldWidth() / 2 - 60, 290);
        mSpriteEyeWideOpen.setAlpha(0.0f);

        mSpriteSaveKey = new Sprite(manager.get("rooms/default/key.png", Texture.class));
        mSpriteSaveKey.setSize(140, 100);
        mSpriteSaveKey.setPosition(mViewPort.getWorldWidth() / 2 - 70, 170);

        // picture frame
        mSpritePictureFrame = new Sprite(manager.get("pframe.png", Texture.class));
        mSpritePictureFrame.setSize(140, 100);
        mSpritePictureFrame.setPosition(mViewPort.getWorldWidth() / 2 - 70, 280);

        if (isHardMode == true)
        {
            // These sprites exist only in hard mode, which matches render drawing them only when
            // isHardMode is true. Setting the origin to half the size makes the -15 degree
            // rotation turn around the sprite centre.
            mSpriteCencil = new Sprite(manager.get("rooms/default/cencil.jpg", Texture.class));
            mSpriteCencil.setSize(74, 134);
            mSpriteCencil.setPosition(273, 70);
            mSpriteCencil.setOrigin(37, 67);
            mSpriteCencil.rotate(-15);

            mSpriteCencilFrame = new Sprite(manager.get("rooms/default/picframe_hm.png", Texture.class));
            mSpriteCencilFrame.setSize(80, 140);
            mSpriteCencilFrame.setPosition(270, 67);
            mSpriteCencilFrame.setOrigin(40, 70);
            mSpriteCencilFrame.rotate(-15);
        }

        // power bar
        mSpriteBarFill = new Sprite(manager.get("power_filler.png", Texture.class));
        // The fill starts with zero height; setBarPercentage later sets its height to 2.35 per
        // percent.
        mSpriteBarFill.setSize(30, 0);
        mSpriteBarFill.setPosition(17, 142);
        mSpriteBarFill.setAlpha(1.0f);

        mPowerBar = new Sprite(manager.get("bar.png", Texture.class));
        mPowerBar.setSize(35, 300);
        mPowerBar.setPosition(15, 110);

        // fire
        mFireParticle = new ParticleEffect();

        if (isHardMode == false)
            mFireParticle.load(Gdx.files.internal("particles/fire.p"), Gdx.files.internal("particles"));
        else
            mFireParticle.load(Gdx.files.internal("particles/fire_hm.p"), Gdx.files.internal("particles"));

        // Only the first emitter is positioned, at the horizontal centre of the world.
        mFireParticle.getEmitters().first().setPosition(mViewPort.getWorldWidth() / 2, 105);
        mFireParticle.scaleEffect(0.4f); // TODO: better resize
        mFireParticle.start();

        // DEBUG
        mLabelDebug1 = new Label("", mGame.getUISkin());
        mLabelDebug1.setPosition(10, 65);
        mLabelDebug1.setFontScale(1.0f);
        mLabelDebug1.setVisible(false);
        mStage.addActor(mLabelDebug1);

        TextButton btnToggleDebugText = new TextButton("Toggle Debug Text", mGame.getUISkin());
        btnToggleDebugText.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                mLabelDebug1.setVisible(!mLabelDebug1.isVisible());
            }
        });

        TextButton btnSaveGameTest = new TextButton("Test SAVE", mGame.getUISkin());
        btnSaveGameTest.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Same save as saveGameFromKey, but it leaves the bar and canSave unchanged.
                mGameSession.setSavedDoor(mGameSession.getTotalDoors());
                mGameSession.save(mGame);
                failClickedSinceSave = false;
            }
        });

        TextButton btn100Percent = new TextButton("100%", mGame.getUISkin());
        btn100Percent.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setBarPercentage(100);
            }
        });

        mDebugTable = new Table(mGame.getUISkin());
        mDebugTable.add(btnToggleDebugText).width(250).height(50);
        mDebugTable.row();
        mDebugTable.add(btnSaveGameTest).width(250).height(50).padTop(5);
        mDebugTable.row();
        mDebugTable.add(btn100Percent).width(250).height(50).padTop(5);
        mDebugTable.center();
        mDebugTable.setPosition(400, 200);
        mDebugTable.setVisible(false);
        mStage.addActor(mDebugTable);

        // start game
        mGameSession.setLastInteraction(TimeUtils.millis());
        // Setting the last interaction at the end of setup starts the idle countdown from the
        // moment the screen is ready.
        failClickedSinceSave = false;
    }

    private void leaveGameErrorCase(String msg)
    {
        // Resources are released before the screen switch, so this object must not be rendered
        // afterwards.
        dispose();
        mGame.setScreen(new TitleScreen(mGame));
    }

    private boolean isPaused()
    {
        // The comparison is inclusive: with pausedUntil at 10,800 the game is still paused at
        // exactly 10,800 ms.
        return pausedUntil >= TimeUtils.millis();
    }

    private void pauseGame(long milliseconds)
    {
        // For example, at 10,000 ms a pause of 800 lasts until 10,800.
        pausedUntil = TimeUtils.millis() + milliseconds;
    }

    private void setActiveDoor(boolean force)
    {
        int every = 0;
        if (isHardMode == false)
            every = DoorGlobals.DoorSwitchTime;
        else
            every = DoorGlobals.DoorSwitchTimeHardMode;

        // With an interval of 2000 and a last change at 5000, the switch happens on the first call
        // at 7000 or later; force skips the wait.
        if (TimeUtils.millis() - lastDoorChange >= every || force == true)
        {
            // The draw can pick the same door again, and a new Random is made on each switch.
            currentDoor = (new Random()).nextInt(2);
            switch (currentDoor)
            {
                case 0: // door 1
                    // Each case also hides the wide-open eye, which clears the look left by a
                    // failed click.
                    mSpriteDoorActive1.setAlpha(1.0f);
                    mSpriteDoorActive2.setAlpha(0.0f);
                    mSpriteEyeWideOpen.setAlpha(0.0f);
                    mSpriteIsabell.setAlpha(1.0f);
                    mSpriteIsabell2.setAlpha(0.0f);
                    break;
                case 1: // door 2
                    mSpriteDoorActive1.setAlpha(0.0f);
                    mSpriteDoorActive2.setAlpha(1.0f);
                    mSpriteEyeWideOpen.setAlpha(0.0f);
                    mSpriteIsabell2.setAlpha(1.0f);
                    mSpriteIsabell.setAlpha(0.0f);
                    break;
                default:
                    break;
            }

            lastDoorChange = TimeUtils.millis();
        }
    }

    private void onDoorClick(int doorID)
    {
        if (isPaused() == false)
        {
            // totalDoors is a local copy; each branch writes its result back to the session
            // explicitly.
            int totalDoors = mGameSession.getTotalDoors();

            // Any tap while not paused, valid or failed, restarts the idle countdown.
            mGameSession.setLastInteraction(TimeUtils.millis());

            // valid click
            if (currentDoor != doorID)
            {
                // power bar
                if (isHardMode == false)
                    setBarPercentage(powerBarPercent + DoorGlobals.PowerBarAddition);

                // update session
                totalDoors++;
                // Each valid tap raises the count by one and updates the ValidClicks and
                // best-score preferences. Then setActiveDoor is called with ClickGeneratesNewDoor
                // as its force flag, so that constant decides whether a new door is picked at once
                // or waits for the timer.
                mGameSession.setTotalDoors(totalDoors);
                // TODO: get time (for correct high score sorting!

                // update stats
                int validClicks = mGame.getPreferences().getInteger("ValidClicks", 0);
                validClicks++;
                mGame.getPreferences().putInteger("ValidClicks", validClicks);

                // update best score
                int bestDoorScore = mGame.getPreferences().getInteger("BestDoorScore", 0);
                // Strictly greater, so equalling the best score writes nothing.
                if (totalDoors > bestDoorScore)
                    mGame.getPreferences().putInteger("BestDoorScore", totalDoors);

                // write all pending changes to pref file
                mGame.getPreferences().flush();

                // start sound
                mSoundOpenDoor.play();

                // next challenge
                setActiveDoor(DoorGlobals.ClickGeneratesNewDoor);
            } else
            {
                // before power bar is full and player clicks the faulty door
                if (canSave == false)
                    setBarPercentage(0);

                // Once the bar is full, a failed tap leaves it full and keeps the key on screen.
                failClickedSinceSave = true;

                // reset doors
                if (isHardMode == false) // soft
                {
                    // Normal mode falls back to the last saved count: with 5 saved and 9 total,
                    // the count becomes 5.
                    totalDoors = mGameSession.getSavedDoor();
                    mGameSession.setTotalDoors(totalDoors);
                } else
                {
                    mGameSession.setTotalDoors(0);
                }

                // update stats
                int failClicks = mGame.getPreferences().getInteger("FailClicks", 0);
                failClicks++;
                mGame.getPreferences().putInteger("FailClicks", failClicks);
                // Stats are flushed on every tap, so they survive even if the session ends without
                // a save.
                mGame.getPreferences().flush();

                if (isHardMode == false)
                {
                    // Stopping before playing restarts the fail sound instead of layering it on a
                    // copy that is still playing.
                    mSoundFailClick.stop();
                    mSoundFailClick.play();

                    mSpriteDoorActive1.setAlpha(0.0f);
                    mSpriteDoorActive2.setAlpha(0.0f);
                    mSpriteIsabell.setAlpha(0.0f);
                    mSpriteIsabell2.setAlpha(0.0f);

                    mSpriteEyeWideOpen.setAlpha(1.0f);
                }

                // The closed-door sound plays in both modes, but only normal mode shows the wide
                // eye and pauses.
                mSoundClosedDoor.play();

                // NOT hard mode: pause the game for 800 ms
                if (isHardMode == false)
                    pauseGame(DoorGlobals.PauseTimeAfterFailClick);
            }
        }
    }

    private void saveGameFromKey()
    {
        // The saved count becomes the current count, so render's idle condition turns false until
        // the next tap changes the count.
        mGameSession.setSavedDoor(mGameSession.getTotalDoors());
        mGameSession.save(mGame);
        failClickedSinceSave = false;

        // Saving uses up the key: it is hidden and the bar has to be refilled before the next
        // save.
        canSave = false;
        setBarPercentage(0);

        // TODO: run particles
        // TODO: add sound
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // BACK disposes the screen and returns to the title screen; false is still returned, so
        // the event is reported as unhandled.
        if (keycode == Keys.BACK)
            leaveGameErrorCase("");
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        boolean gameInputReturn = true;
        // Screen pixels are mapped into the virtual world through the camera, so the hit tests
        // compare against sprite bounds in world units whatever the window size.
        Vector3 cameraPos = mCamera.unproject(new Vector3(screenX, screenY, 0));

        if (cameraPos.x >= mSpriteDoor1.getX() && cameraPos.x <= mSpriteDoor1.getX() + mSpriteDoor1.getWidth() && cameraPos.y >= mSpriteDoor1.getY() && cameraPos.y <= mSpriteDoor1.getY() + mSpriteDoor1.getHeight())
        {
            // The door areas do not overlap, so the order of these checks only matters for the
            // key, which is tested after both doors.
            onDoorClick(0);
        } else if (cameraPos.x >= mSpriteDoor2.getX() && cameraPos.x <= mSpriteDoor2.getX() + mSpriteDoor2.getWidth() && cameraPos.y >= mSpriteDoor2.getY() && cameraPos.y <= mSpriteDoor2.getY() + mSpriteDoor2.getHeight())
        {
            onDoorClick(1);
        } else if (canSave == true && cameraPos.x >= mSpriteSaveKey.getX() && cameraPos.x <= mSpriteSaveKey.getX() + mSpriteSaveKey.getWidth() && cameraPos.y >= mSpriteSaveKey.getY() && cameraPos.y <= mSpriteSaveKey.getY() + mSpriteSaveKey.getHeight())
        {
            // The key can be tapped only while canSave is true, which matches the key being drawn
            // only then.
            saveGameFromKey();
        } else
        {
            // Only taps outside the doors and the shown key reach the debug UI.
            gameInputReturn = mStage.touchDown(screenX, screenY, pointer, button);
        }

        return gameInputReturn;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        // Every touch-up goes to the Stage, including those whose touch-down was handled by the
        // game.
        return mStage.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    @Override
    public void show()
    {
        AssetManager manager = mGame.getAssetManager();

        // load music
        if (isHardMode == true)
            mMusicBackground = manager.get("music/Rolemusic_-_04_-_The_Pirate_And_The_Dancer.ogg", Music.class);
        else
            mMusicBackground = manager.get("music/in-game.ogg", Music.class);
        // Background music loops, and it plays only when the PlayMusic preference is true or
        // missing.
        mMusicBackground.setLooping(true);
        mMusicBackground.setVolume(1.0f);
        if (mGame.getPreferences().getBoolean("PlayMusic", true) == true)
            mMusicBackground.play();

        // load fireplace music
        mSoundFireplace = manager.get("sounds/campfire.ogg", Music.class);
        mSoundFireplace.setLooping(true);
        mSoundFireplace.setVolume(1.0f);
        // The fireplace loop plays whatever the music preference says.
        mSoundFireplace.play();

        mSoundOpenDoor = manager.get("sounds/door_open.wav", Sound.class);
        mSoundClosedDoor = manager.get("sounds/door_closed.wav", Sound.class);
        mSoundFailClick = manager.get("sounds/fail_click.ogg");
        mSoundPowerBarFull = manager.get("sounds/powerbar_full.ogg");

        // Ads are turned on here and turned off again in hide.
        mGame.getAdHandler().showAds(true);
    }

    private static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // exp is the whole part of the logarithm to base unit: for 1,500,000 bytes with si it is
        // 2.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp picks the prefix letter, so 2 gives "M"; the binary form adds "i", as in "KiB".
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // 1,500,000 / 1000^2 gives "1.5 MB"; 2048 with si false gives "2.0 KiB".
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private void setBarPercentage(float percentage)
    {
        // Values above 100, for example 90 plus an addition of 20, are clamped to exactly 100, so
        // the full-bar check below can still match.
        if (percentage > 100)
            percentage = 100f; // cap percent

        // play end of powerbar sound
        if (powerBarPercent != 100 && percentage == 100)
        {
            // Only the move from below 100 to exactly 100 plays the sound and enables saving, so
            // setting 100 again does not replay it.
            mSoundPowerBarFull.play();
            canSave = true;
        }

        powerBarPercent = percentage;
        // Height grows by 2.35 world units per percent, so 100 percent gives 235.
        mSpriteBarFill.setSize(30, 2.35f * percentage);
    }

    @Override
    public void render(float delta)
    {
        // Each frame clears the screen, so the draw code below must repaint every element.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mCamera.update();

        long time = TimeUtils.millis();

        if (isPaused() == false)
        {
            // Door switching and the idle timer both stop while paused.
            setActiveDoor(false);

            // cannot update if door is zero or saved door is equals total door -- failClickedSinceSave when save key was clicked
            if (mGameSession.getTotalDoors() != 0 && mGameSession.getSavedDoor() != mGameSession.getTotalDoors() || failClickedSinceSave)
            {
                // The condition reads as (total not zero and saved differs from total) or
                // failClickedSinceSave, because && binds tighter than ||. Time since the last tap
                // is shown on the HUD as it counts.
                long timeLeft = time - mGameSession.getLastInteraction();
                mGameHUD.setDeadCounter(timeLeft);
                // Reaching DoorDeadTime without a tap zeroes the count in both modes.
                if (timeLeft >= DoorGlobals.DoorDeadTime)
                {
                    // reset doors
                    mGameSession.setTotalDoors(0);

                    if (isHardMode == false)
                    {
                        canSave = false;
                        // In normal mode the zero is also saved, which sets the saved count to 0
                        // and removes the key and bar progress.
                        mGameSession.save(mGame);
                        setBarPercentage(0);
                    }
                }
            } else
            {
                // With nothing to lose, the HUD counter is shown as zero.
                mGameHUD.setDeadCounter(0);
            }
        } else
        {
            // While paused, the last interaction is pinned to now, so pause time never counts
            // toward the timeout.
            mGameSession.setLastInteraction(time);
            mGameHUD.setDeadCounter(0);
        }

        // DEBUG
        if (mLabelDebug1.isVisible() == true)
        {
            long millis = TimeUtils.timeSinceMillis(mGameSession.getStartTime());
            // Elapsed session time is split into clock fields, and hours wrap at 24: 3,725,000 ms
            // shows as 01:02:05.
            int seconds = (int) (millis / 1000) % 60;
            int minutes = (int) (((millis / (1000 * 60)) % 60));
            int hours = (int) (((millis / (1000 * 60 * 60)) % 24));

            String timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            mLabelDebug1.setText("<Door Challenge Debug> Session Time: "
                    + timeStr
                    + " Memory Usage: "
                    + humanReadableByteCount(Gdx.app.getNativeHeap(), true));
        }

        // The batch uses the camera matrices, so it draws in the same world units as the hit
        // tests.
        mBatch.setProjectionMatrix(mCamera.combined);
        mBatch.begin();
        {
            // hide game elements when finished
            if (mGameSession.isFinished() == false)
            {
                // background
                mSpriteBackground.draw(mBatch);

                // eye
                mSpriteIsabell.draw(mBatch);
                // Sprites drawn later appear on top: the eyes go over the background, the picture
                // frame and doors over the eyes, and the active overlays over the closed doors.
                mSpriteIsabell2.draw(mBatch);
                mSpriteEyeWideOpen.draw(mBatch);

                // picture frame
                mSpritePictureFrame.draw(mBatch);

                // (disabled) doors
                mSpriteDoor1.draw(mBatch);
                mSpriteDoor2.draw(mBatch);

                // painting (with frame)
                if (isHardMode == true)
                {
                    mSpriteCencil.draw(mBatch);
                    mSpriteCencilFrame.draw(mBatch);
                }

                // (active) doors
                mSpriteDoorActive1.draw(mBatch);
                mSpriteDoorActive2.draw(mBatch);

                if (isHardMode == false)
                {
                    // The fill is drawn before the frame, so the frame covers its edges.
                    mSpriteBarFill.draw(mBatch);    // bar is going up
                    mPowerBar.draw(mBatch);         // bar as a whole (frame)
                }

                // The particle effect is advanced here with the frame delta, so it only moves
                // while the game elements are drawn.
                mFireParticle.update(Gdx.graphics.getDeltaTime());
                mFireParticle.draw(mBatch);
            }

            if (canSave == true)
            {
                // The key is drawn outside the finished check, so it stays visible whenever saving
                // is possible.
                mSpriteSaveKey.draw(mBatch);
            }
        }
        mBatch.end();

        // normal stage
        mStage.draw();

        // Resetting a finished effect makes the fire loop for the whole session.
        if (mFireParticle.isComplete())
            mFireParticle.reset();

        // hud is rendered on top
        mGameHUD.render(delta);
    }

    @Override
    public void resize(int width, int height)
    {
        // A StretchViewport keeps the world size fixed, so sprite positions and hit tests stay
        // valid after a resize.
        mViewPort.update(width, height);
        // The camera is centred again after the update, as in the constructor.
        mCamera.position.set(mCamera.viewportWidth / 2, mCamera.viewportHeight / 2, 0);
    }

    @Override
    public void pause()
    {
        // TODO store doors and powerbar
    }

    @Override
    public void resume()
    {
        // TODO reload doors and powerbar
    }

    @Override
    public void hide()
    {
        // Turns ads off again, undoing show.
        mGame.getAdHandler().showAds(false);
    }

    @Override
    public void dispose()
    {
        Gdx.app.log("Game", "dispose()");

        // Textures and audio belong to the asset manager and are released by unloadGameAssets; the
        // batch, HUD, stage and particle effect are owned here.
        mMusicBackground.stop();

        // stop sounds
        mSoundFireplace.stop();
        // These stop calls need the audio fields that show assigned.
        mSoundFailClick.stop();
        mSoundPowerBarFull.stop();

        // release resources
        mFireParticle.dispose(); // note: manual disposing necessary!
        mBatch.dispose();
        mGameHUD.dispose();
        mStage.dispose();

        // reset loading state
        mGame.unloadGameAssets();
    }
}

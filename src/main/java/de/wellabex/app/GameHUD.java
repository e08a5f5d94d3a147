package de.wellabex.app;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

/**
 * Class: GameHUD
 *
 * Draws the session's door count and, while the idle countdown runs, the time left on top of the
 * game, in the same 800x480 world.
 *
 */
public class GameHUD
{
    private DoorChallenge mGame;
    private GameSession mGameSession;
    private SpriteBatch mBatch;
    private OrthographicCamera mCamera;

    /**
     * Milliseconds since the last click; 0 while no countdown runs.
     */
    private long deadCounter;

    public GameHUD(DoorChallenge game, GameSession gameSession)
    {
        mGame = game;
        mGameSession = gameSession;
        mBatch = new SpriteBatch();
        mCamera = new OrthographicCamera();
        mCamera.setToOrtho(false, DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);
    }

    public void setDeadCounter(long deadCounter)
    {
        this.deadCounter = deadCounter;
    }

    public void render(float delta)
    {
        mBatch.setProjectionMatrix(mCamera.combined);
        mBatch.begin();
        mGame.getScoreFont().draw(mBatch, "" + mGameSession.getTotalDoors(), 0, 470, DoorGlobals.VirtualWidth, Align.center, false);

        if (deadCounter > 0)
        {
            // E.g. 1200 ms after the last click shows "1.8" seconds left.
            long timeLeft = Math.max(0, DoorGlobals.DoorDeadTime - deadCounter);
            mGame.getTimeLeftFont().draw(mBatch, String.format("%.1f", timeLeft / 1000f), 0, 470, DoorGlobals.VirtualWidth - 20, Align.right, false);
        }
        mBatch.end();
    }

    public void dispose()
    {
        mBatch.dispose();
    }
}

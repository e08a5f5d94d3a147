/*
 * Shows a read-only statistics menu built from stored preference counters, drawn over the menu
 * background. The constructor does all the work once. It sets up a stretch viewport of the virtual
 * size and reads the ValidClicks, FailClicks and BestDoorScore integers. It puts each value behind
 * a localized caption in a one-column table with a back button, then routes input to the stage.
 * Values are read only at construction, so preference changes made while the screen is open do not
 * appear. Each frame, render paints the background sprite first and then the stage.
 */
package de.wellabex.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MyStatsScreen implements Screen {

    /**
     * The shared game object supplies fonts, skin, bundle, preferences, sounds and screen
     * switching; dispose does not release anything it provides.
     */
    private DoorChallenge mGame;

    private SpriteBatch batch;
    private Sprite sprite;
    /**
     * The stage uses this viewport, which drives this camera, so the sprite batch and the stage
     * draw in the same virtual coordinates.
     */
    private Camera camera;
    private StretchViewport myViewport;
    private Stage mStage;

    MyStatsScreen(DoorChallenge game) {
        mGame = game;
        batch = new SpriteBatch();

        camera = new OrthographicCamera();
        myViewport = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, camera);
        // Centering the camera on half the viewport puts virtual point (0,0) at the lower-left
        // corner, where the background sprite is drawn.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);

        mStage = new Stage(myViewport);
        myViewport.apply();

        sprite = new Sprite(game.getMenuBackground());
        // Sizing the sprite to the whole virtual area makes it fill the window whatever size
        // resize later receives.
        sprite.setSize(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);

        Label.LabelStyle lblStyle = new Label.LabelStyle();
        lblStyle.font = mGame.getTitleFont();
        lblStyle.fontColor = Color.WHITE;
        String gameTitleText = mGame.getBundle().get("my_statistics_menu_title") + " ";
        Label labelGameTitle = new Label(gameTitleText, lblStyle);

        Label.LabelStyle labelStyleGreen = new Label.LabelStyle();
        labelStyleGreen.font = mGame.getStatisticsFont();
        labelStyleGreen.fontColor = Color.valueOf("#59c42aff");

        // A missing key falls back to 0, so on a first run every counter line shows 0.
        int validClicks = mGame.getPreferences().getInteger("ValidClicks", 0);
        String validClicksText = mGame.getBundle().get("my_statistics_valid_clicks") + " " + validClicks;
        Label labelValidClicks = new Label(validClicksText, labelStyleGreen);

        Label.LabelStyle labelStyleRed = new Label.LabelStyle();
        labelStyleRed.font = mGame.getStatisticsFont();
        labelStyleRed.fontColor = Color.valueOf("#ff2727ff");

        int failClicks = mGame.getPreferences().getInteger("FailClicks", 0);
        String failClicksText = mGame.getBundle().get("my_statistics_fail_clicks") + " " + failClicks;
        Label labelFailClicks = new Label(failClicksText, labelStyleRed);

        Label.LabelStyle labelStyleWhite = new Label.LabelStyle();
        labelStyleWhite.font = mGame.getStatisticsFont();
        labelStyleWhite.fontColor = Color.valueOf("#ffffffff");

        // The overall count is derived, not stored: 12 valid and 3 failed clicks give 15.
        int overallClicks = validClicks + failClicks;
        String overallClicksText = mGame.getBundle().get("my_statistics_overall_clicks") + " " + overallClicks;
        Label labelOverallClicks = new Label(overallClicksText, labelStyleWhite);

        int bestDoorScore = mGame.getPreferences().getInteger("BestDoorScore", 0);
        String bestDoorScoreText = mGame.getBundle().get("my_statistics_most_opened_doors") + " " + bestDoorScore;
        Label labelBestDoorScore = new Label(bestDoorScoreText, labelStyleWhite);

        TextButton btnBack = new TextButton(mGame.getBundle().get("btn_main_menu"), mGame.getUISkin());

        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Frees this screen's stage and batch before the title screen is created to
                // replace it.
                MyStatsScreen.this.dispose();
                mGame.playButtonSound();
                mGame.setScreen(new TitleScreen(mGame));
            }
        });

        Table table = new Table(mGame.getUISkin());

        // Each entry gets its own row, so the title, the four counters and the button stack
        // vertically in one column.
        table.add(labelGameTitle);
        table.row();
        table.add(labelValidClicks).padTop(10).align(0);
        table.row();
        table.add(labelFailClicks).padTop(0).align(0);
        table.row();
        table.add(labelOverallClicks).padTop(0).align(0);
        table.row();
        table.add(labelBestDoorScore).padTop(0).align(0);
        table.row();
        // The button row uses the global button size and a larger top gap than the counter rows.
        table.add(btnBack).padTop(20).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.setPosition(400, 240);

        mStage.addActor(table);

        // Input is bound in the constructor, so the stage receives touches as soon as the screen
        // is built, before show runs.
        Gdx.input.setInputProcessor(mStage);
    }

    @Override
    public void show() {
        // Runs each time this screen becomes the current one.
        mGame.playMenuMusic();
    }

    @Override
    public void render(float delta) {
        // Updating first refreshes the combined matrix, so the batch projection reflects any
        // repositioning done in resize.
        camera.update();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        sprite.draw(batch);
        batch.end();

        // The stage is drawn after the batch ends, so the table appears above the background.
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The stretch viewport keeps its virtual world size and only rescales it to the new window
        // size.
        myViewport.update(width, height);
        // The camera is re-centred here because the viewport update is called without the option
        // to centre it.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the stage and batch are created here; the background texture and skin come from the
        // game and stay alive.
        mStage.dispose();
        batch.dispose();
    }
}

/*
 * Lets the player switch menu music on and off and toggle a hidden hard mode, saving each choice
 * to preferences at once. The constructor builds the same viewport, camera, stage and background
 * setup as the other menu screens. It then wires three controls into a one-column table. The music
 * checkbox both stores the PlayMusic flag and counts clicks. Enough clicks reveal the hard mode
 * checkbox, which is otherwise shown only when HardMode is already true. Changes are flushed
 * inside each click handler, so no save step is needed when leaving the screen.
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
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class OptionsScreen implements Screen {

    private DoorChallenge mGame;

    private SpriteBatch batch;
    private Sprite sprite;
    private Camera camera;
    private StretchViewport myViewport;
    private Stage mStage;

    /**
     * Counts music-checkbox clicks for this screen instance only; it starts at 0 each time a new
     * OptionsScreen is built, so a reveal needs ten clicks within a single visit.
     */
    private int hardModeCounter = 0;

    OptionsScreen(DoorChallenge game) {
        mGame = game;
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        myViewport = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, camera);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        mStage = new Stage(myViewport);
        myViewport.apply();
        sprite = new Sprite(game.getMenuBackground());
        sprite.setSize(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);

        Label.LabelStyle lblStyle = new Label.LabelStyle();
        lblStyle.font = mGame.getTitleFont();
        lblStyle.fontColor = Color.WHITE;
        Label labelGameTitle = new Label(mGame.getBundle().get("options_menu_title"), lblStyle);

        // Enabling hard mode checkbox. (Only visible after a certain number of clicks on the music checkbox).
        final CheckBox checkBoxHardMode = new CheckBox(mGame.getBundle().get("options_hard_mode"), mGame.getUISkin());
        // The checked state and the visibility both come from the same stored flag: a player who
        // left hard mode on sees it straight away.
        checkBoxHardMode.setChecked(mGame.getPreferences().getBoolean("HardMode", false));
        // Sizes the first cell of the checkbox's internal table to 30 by 50 so the box matches the
        // layout.
        checkBoxHardMode.getCells().get(0).size(30, 50);
        checkBoxHardMode.setVisible(mGame.getPreferences().getBoolean("HardMode", false));
        checkBoxHardMode.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Writes the state after this click and flushes at once. If the player unchecks
                // it, the box is hidden again on the next visit until ten more music clicks.
                mGame.getPreferences().putBoolean("HardMode", checkBoxHardMode.isChecked());
                mGame.getPreferences().flush();
            }
        });

        // Toggling music on and off checkbox.
        final CheckBox checkBoxPlayMusic = new CheckBox(mGame.getBundle().get("options_play_music"), mGame.getUISkin());
        checkBoxPlayMusic.setChecked(mGame.getPreferences().getBoolean("PlayMusic", true));
        checkBoxPlayMusic.getCells().get(0).size(30, 50);
        checkBoxPlayMusic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hardModeCounter++;
                // Using >= instead of == keeps the box visible on the 11th and later clicks; once
                // shown it stays shown for this instance.
                if (hardModeCounter >= 10) {
                    if (!checkBoxHardMode.isVisible())
                        checkBoxHardMode.setVisible(true);
                }

                // isChecked already holds the state after this click, so an unchecked box means
                // the player just switched music off.
                if (!checkBoxPlayMusic.isChecked()) {
                    mGame.getPreferences().putBoolean("PlayMusic", false);
                    mGame.getPreferences().flush();
                    // Music stops at once, not only on the next visit, in addition to saving the
                    // flag.
                    mGame.stopMenuMusic();
                } else {
                    mGame.getPreferences().putBoolean("PlayMusic", true);
                    mGame.getPreferences().flush();
                    mGame.playMenuMusic();
                }
            }
        });

        // Main menu return button.
        TextButton btnBack = new TextButton(mGame.getBundle().get("btn_main_menu"), mGame.getUISkin());
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Frees this screen's stage and batch before the title screen is created to
                // replace it.
                OptionsScreen.this.dispose();
                mGame.playButtonSound();
                mGame.setScreen(new TitleScreen(mGame));
            }
        });

        Table table = new Table(mGame.getUISkin());
        table.add(labelGameTitle);
        table.row();
        table.add(checkBoxPlayMusic).padTop(10).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        // The hard mode row keeps its space in the table even while hidden, so revealing it does
        // not shift the other rows.
        table.add(checkBoxHardMode).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        table.add(btnBack).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.setPosition(400, 240);
        mStage.addActor(table);

        // Input is bound in the constructor, so the checkboxes respond as soon as the screen is
        // built.
        Gdx.input.setInputProcessor(mStage);
    }

    @Override
    public void show() {
        // Called each time this screen becomes current, regardless of which way it was reached.
        mGame.playMenuMusic();
    }

    @Override
    public void render(float delta) {
        // Refreshes the combined matrix before the batch uses it, so repositioning from resize
        // takes effect.
        camera.update();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        sprite.draw(batch);
        batch.end();

        // Drawn after the background so the controls appear on top.
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        myViewport.update(width, height);
        // Keeps the camera centred on the virtual area after the viewport rescales to the new
        // window size.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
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
        // Releases only what this screen created; the skin, fonts and background belong to the
        // game.
        mStage.dispose();
        batch.dispose();
    }
}

/*
 * Builds the main menu, which draws a background sprite and, on top of it, a centred column with a
 * title label and five buttons, all through a stage on a stretch viewport. Clicking a button
 * either switches to another screen (game, ranking, statistics or options) after releasing this
 * screen's stage and batch, or starts a score upload. The upload reads counters from the game's
 * preferences, serializes them through Stats to JSON and POSTs them. A cancellable progress dialog
 * stays open until a success or failure dialog replaces it, and that change is posted back to the
 * render thread. The constructor makes the stage the input processor, so the menu reacts to clicks
 * as soon as it is built.
 */
package de.wellabex.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class TitleScreen implements Screen {

    private DoorChallenge mGame;
    private SpriteBatch mBatch;
    private Sprite mBackgroundSprite;
    private OrthographicCamera mCamera;
    /**
     * Keeps the fixed virtual world size and stretches it to the window, so layout code works only
     * in virtual units.
     */
    private StretchViewport mViewport;
    /**
     * The stage shares the viewport, so the UI and the background sprite use the same world
     * coordinates.
     */
    private Stage mStage;

    public TitleScreen(DoorChallenge game) {
        mGame = game;
        mBatch = new SpriteBatch();
        mBackgroundSprite = new Sprite(game.getMenuBackground());
        mBackgroundSprite.setSize(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);
        mCamera = new OrthographicCamera();
        mViewport = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, mCamera);
        mCamera.position.set(mCamera.viewportWidth / 2, mCamera.viewportHeight / 2, 0);

        // Ueberdecke das gesamte screen Viewport fuer die UI Elemente
        mStage = new Stage(mViewport);
        // Applying the viewport copies its world size into the camera and sets the GL viewport
        // before the stage lays out anything.
        mViewport.apply();

        // Zeichne Schirft mit weisser Farbe
        Label.LabelStyle lblStyle = new Label.LabelStyle();
        lblStyle.font = mGame.getTitleFont();
        lblStyle.fontColor = Color.WHITE;

        Label labelGameTitle = new Label(mGame.getBundle().get("main_menu_title"), lblStyle);

        // Start Button
        TextButton btnPlay = new TextButton(mGame.getBundle().get("btn_play"), mGame.getUISkin());
        btnPlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.playButtonSound();
                // The door count is read from the TotalDoors preference and is 0 when the key is
                // absent; it goes unchanged to the new GameScreen.
                startGame(mGame.getPreferences().getInteger("TotalDoors", 0));
            }
        });

        // Highscore Button
        TextButton btnTopList = new TextButton(mGame.getBundle().get("btn_ranking"), mGame.getUISkin());
        btnTopList.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The stage and batch are released first, and then control passes to a freshly
                // built RankingScreen.
                dispose();
                mGame.playButtonSound();
                mGame.setScreen(new RankingScreen(mGame));
            }
        });

        // Ergebnis hochladen
        TextButton btnUploadRating = new TextButton(mGame.getBundle().get("btn_upload_stats"), mGame.getUISkin());
        btnUploadRating.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.playButtonSound();
                uploadRating();
            }
        });

        // Meine Statistik
        TextButton btnMyStats = new TextButton(mGame.getBundle().get("btn_my_statistics"), mGame.getUISkin());
        btnMyStats.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dispose();
                mGame.playButtonSound();
                mGame.setScreen(new MyStatsScreen(mGame));
            }
        });

        // Optionen
        TextButton btnOptions = new TextButton(mGame.getBundle().get("btn_options"), mGame.getUISkin());
        btnOptions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dispose();
                mGame.playButtonSound();
                mGame.setScreen(new OptionsScreen(mGame));
            }
        });

        // Zentriere eine Tabelle auf dem Bildschirm
        Table table = new Table(mGame.getUISkin());
        table.add(labelGameTitle);
        table.row();
        // Every button gets the same fixed size from DoorGlobals and a 5-unit gap above it, so the
        // column keeps its spacing on any window size.
        table.add(btnPlay).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        table.add(btnTopList).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        table.add(btnUploadRating).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        table.add(btnMyStats).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        table.row();
        table.add(btnOptions).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight);
        // Placing the table at half the world size centres the column in virtual coordinates,
        // independent of the real window size.
        table.setPosition(
                mViewport.getWorldWidth() / 2,
                mViewport.getWorldHeight() / 2
        );

        // Without this the stage gets no touch or click events and none of the button listeners
        // fire.
        Gdx.input.setInputProcessor(mStage);

        // Passe das stage Objekt an
        mStage.addActor(table);
    }

    /**
     * Upload result to backend-server and show failed or success dialog
     */
    private void uploadRating() {

        // A best score of 0, whether stored or because the key is missing, counts as never played:
        // only an info dialog is shown and no request is sent.
        int bestDoorScore = mGame.getPreferences().getInteger("BestDoorScore", 0);

        if (bestDoorScore == 0) {
            DoorDialog.showDialog(
                    mGame,
                    mStage,
                    mGame.getBundle().get("dialog_upload_score_not_played"),
                    mGame.getBundle().get("dialog_upload_score_not_played_msg"),
                    true
            );
        } else {

            final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
            request.setUrl(DoorGlobals.RankListURL);
            request.setTimeOut(DoorGlobals.HTTPTimeOut);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Accept", "application/json");

            // The overall count is derived here and not stored, for example 12 valid plus 3 failed
            // clicks gives 15.
            int validClicks = mGame.getPreferences().getInteger("ValidClicks", 0);
            int failClicks = mGame.getPreferences().getInteger("FailClicks", 0);
            int overallClicks = validClicks + failClicks;

            Stats stats = new Stats(
                    mGame.getPreferences().getString("PlayerName"),
                    bestDoorScore,
                    validClicks,
                    failClicks,
                    overallClicks,
                    mGame.getDeviceId()
            );

            // The standard JSON output type quotes every key, and Json writes the private fields
            // of Stats by reflection, so those field names become the request's keys.
            Json json = new Json(JsonWriter.OutputType.json);
            String content = json.toJson(stats);
            request.setContent(content);

            final Dialog dialog = new Dialog(mGame.getBundle().get("dialog_uploading_score"), mGame.getUISkin());
            dialog.setMovable(false);
            dialog.add(mGame.getBundle().get("dialog_uploading_score_msg"));

            TextButton btnCloseDialog = new TextButton(mGame.getBundle().get("btn_cancel"), mGame.getUISkin());
            dialog.row();
            dialog.add(btnCloseDialog).height(30).width(150).padTop(5);
            // The progress dialog is shown before the request is sent, so its cancel button is
            // already usable while the request is pending.
            dialog.show(mStage);

            btnCloseDialog.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dialog.hide();
                    mGame.playButtonSound();
                    // Cancelling makes the listener's cancelled callback run, and that callback is
                    // empty, so no failure dialog follows a user cancel.
                    Gdx.net.cancelHttpRequest(request);
                }
            });

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // The response callback runs off the render thread, so only the status code is
                    // read here and every UI change is posted to the render thread.
                    final int statusCode = httpResponse.getStatus().getStatusCode();

                    // Show failed or success dialog on the render thread
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();

                            // Only exactly 200 counts as success; for example 201 or 500 both lead
                            // to the failure dialog.
                            if (statusCode != 200) {
                                showFailedDialog();
                            } else {
                                showSuccessDialog();
                            }
                        }
                    });
                }

                @Override
                public void failed(Throwable t) {
                    // Covers errors without any HTTP response, such as a timeout after HTTPTimeOut
                    // or a failed connection, and it also replaces the progress dialog.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            showFailedDialog();
                        }
                    });
                }

                @Override
                public void cancelled() {
                }
            });
        }
    }

    /**
     * Builds a new dialog on every call; its OK button only hides it and plays the click sound.
     */
    private void showFailedDialog() {
        final Dialog onFailedDialog = new Dialog(
                mGame.getBundle().get("dialog_uploading_score_failed"),
                mGame.getUISkin()
        );
        onFailedDialog.setMovable(false);
        onFailedDialog.add(mGame.getBundle().get("dialog_uploading_score_failed_msg"));

        TextButton btnCloseDialog = new TextButton("OK", mGame.getUISkin());
        onFailedDialog.row();
        onFailedDialog.add(btnCloseDialog).height(30).width(150).padTop(5);

        btnCloseDialog.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFailedDialog.hide();
                mGame.playButtonSound();
            }
        });

        onFailedDialog.show(mStage);
    }

    /**
     * Mirrors the failure dialog apart from its title and message keys from the bundle.
     */
    private void showSuccessDialog() {
        final Dialog onSuccessDialog = new Dialog(
                mGame.getBundle().get("dialog_uploading_score_success"),
                mGame.getUISkin()
        );
        onSuccessDialog.setMovable(false);
        onSuccessDialog.add(mGame.getBundle().get("dialog_uploading_score_success_msg"));

        TextButton btnCloseDialog = new TextButton("OK", mGame.getUISkin());
        onSuccessDialog.row();
        onSuccessDialog.add(btnCloseDialog).height(30).width(150).padTop(5);
        btnCloseDialog.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSuccessDialog.hide();
                mGame.playButtonSound();
            }
        });

        onSuccessDialog.show(mStage);
    }

    /**
     * Switch screen to GameScreen
     */
    private void startGame(int totalDoors) {
        // The stage and batch are released before the GameScreen is created, so this screen's
        // resources are gone by the time the new screen takes over.
        dispose();
        GameScreen gameScreen = new GameScreen(mGame, totalDoors);
        mGame.setScreen(gameScreen);
    }

    @Override
    public void show() {
        // Called when this screen becomes the active screen, so menu music restarts each time the
        // player returns to the title.
        Gdx.app.log("TitleScreen", "show()");
        mGame.playMenuMusic();
    }

    /**
     * Render UI
     *
     * @param delta Real-Time
     */
    @Override
    public void render(float delta) {

        // tick ui
        mStage.act();

        // Clearing the colour buffer removes the previous frame; the background sprite then covers
        // the whole virtual area.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera is updated before its matrix is handed to the batch, so a position set in
        // resize is used in the same frame.
        mCamera.update();
        mBatch.setProjectionMatrix(mCamera.combined);

        // The background is drawn in its own batch pass before the stage draws, so every UI
        // element appears on top of it.
        mBatch.begin();
        mBackgroundSprite.draw(mBatch);
        mBatch.end();

        // draw ui
        mStage.draw();
    }

    /**
     * Called when the screen is resized,
     * updates the viewport and recenters the camera
     *
     * @param width  new-width
     * @param height new-height
     */
    @Override
    public void resize(int width, int height) {
        Gdx.app.log("TitleScreen", "resize()");
        // The update keeps the virtual world size and only changes the screen area it is stretched
        // to.
        mViewport.update(width, height);
        // After the update the camera's viewport size equals the virtual size, so this puts the
        // world's centre in the middle of the window, for example (400, 240) for an 800 by 480
        // world.
        mCamera.position.set(mCamera.viewportWidth / 2, mCamera.viewportHeight / 2, 0);
    }

    @Override
    public void pause() {
        Gdx.app.log("TitleScreen", "pause()");
    }

    @Override
    public void resume() {
        Gdx.app.log("TitleScreen", "resume()");
    }

    @Override
    public void hide() {
        Gdx.app.log("TitleScreen", "hide()");
    }

    @Override
    public void dispose() {
        Gdx.app.log("TitleScreen", "dispose()");
        // Only the stage and batch created here are released; the background texture comes from
        // the game object and is left alone.
        mStage.dispose();
        mBatch.dispose();
    }

    /**
     * Holds game stats for transfer to ranking.php server
     */
    private static class Stats {
        /**
         * Every upload carries the constant action value "upload" as its own JSON field next to
         * the statistics.
         */
        private String action = "upload";
        private String name;
        private int best;
        private int valid;
        private int fail;
        private int overall;

        private String deviceId;

        /**
         * Copies the values as given; the overall count is already summed by the caller.
         */
        Stats(String name, int best, int valid, int fail, int overall, String deviceId) {
            this.name = name;
            this.best = best;
            this.valid = valid;
            this.fail = fail;
            this.overall = overall;
            this.deviceId = deviceId;
        }
    }
}

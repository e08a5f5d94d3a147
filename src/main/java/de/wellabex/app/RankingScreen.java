/*
 * Shows a leaderboard fetched from a remote rank list. The constructor builds the stretch-viewport
 * stage and an empty rank table, shows a "receiving" dialog, and sends an asynchronous GET
 * request. On a response, the JSON is parsed into RankingListResult and the table is filled on the
 * render thread. A failure or an exception while filling the table leads to an error dialog whose
 * OK button returns to the title screen. Cancelling from the wait dialog goes back through the
 * listener's cancelled(). render draws the background sprite with the batch and then the stage on
 * top.
 */
package de.wellabex.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;

public class RankingScreen implements Screen {
    private DoorChallenge mGame;

    private SpriteBatch batch;
    private Camera camera;
    private StretchViewport myViewport;
    private Stage mStage;

    private Sprite sprite;

    RankingScreen(DoorChallenge game) {
        mGame = game;
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        myViewport = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, camera);
        // Moves the camera to the middle of its viewport so virtual coordinates start at the
        // bottom-left corner; resize repeats this after each viewport update.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        mStage = new Stage(myViewport);
        // The stage takes input directly, so the dialogs, the scroll pane and the back button
        // receive touches.
        Gdx.input.setInputProcessor(mStage);
        myViewport.apply();
        sprite = new Sprite(game.getMenuBackground());
        sprite.setSize(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);

        Label.LabelStyle lblStyle = new Label.LabelStyle();
        lblStyle.font = mGame.getTitleFont();
        lblStyle.fontColor = Color.WHITE;
        Label labelGameTitle = new Label(mGame.getBundle().get("ranking_menu_title"), lblStyle);

        Label.LabelStyle lblStyleRank = new Label.LabelStyle();
        lblStyleRank.font = mGame.getRankingFont();
        lblStyleRank.fontColor = Color.WHITE;

        // Each numeric column gets its own label style so its color differs from the white name
        // and total columns.
        Label.LabelStyle lblStyleRankBlue = new Label.LabelStyle();
        lblStyleRankBlue.font = mGame.getRankingFont();
        lblStyleRankBlue.fontColor = Color.valueOf("#a3e8ff");

        Label.LabelStyle lblStyleRankGreen = new Label.LabelStyle();
        lblStyleRankGreen.font = mGame.getRankingFont();
        lblStyleRankGreen.fontColor = Color.GREEN;

        Label.LabelStyle lblStyleRankRed = new Label.LabelStyle();
        lblStyleRankRed.font = mGame.getRankingFont();
        lblStyleRankRed.fontColor = Color.RED;

        // Declared final so the cancel button's listener can pass the same request to
        // cancelHttpRequest.
        final Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(DoorGlobals.RankListURL);
        request.setTimeOut(DoorGlobals.HTTPTimeOut);
        request.setHeader("Content-Type", "Charset=UTF-8");
        request.setHeader("Accept","application/json");

        // A modal wait dialog that stays in front of the table, which is still empty, until the
        // response or failure callback hides it.
        final Dialog dialog = new Dialog(mGame.getBundle().get("dialog_receiving_rank_list"), mGame.getUISkin());
        dialog.setMovable(false);
        dialog.add(mGame.getBundle().get("dialog_receiving_rank_list_msg"));
        TextButton btnCloseDialog = new TextButton(mGame.getBundle().get("btn_cancel"), mGame.getUISkin());
        dialog.row();
        dialog.add(btnCloseDialog).height(30).width(150).padTop(5);
        btnCloseDialog.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                mGame.playButtonSound();
                // Cancelling makes libGDX call the listener's cancelled(), which disposes this
                // screen and opens the title screen.
                Gdx.net.cancelHttpRequest(request);
            }
        });

        // Created before the request is sent so the callback can add rows to the instance already
        // placed inside the scroll pane below.
        final Table rankTable = new Table(mGame.getUISkin());

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                final String response = httpResponse.getResultAsString();
                Json json = new Json();
                // The element type tells the parser that each item of the "ranks" array is a
                // RankListEntry, so the ArrayList holds typed entries rather than generic maps.
                json.addClassTag("rank", RankListEntry.class);
                json.setElementType(RankingListResult.class, "ranks", RankListEntry.class);
                final RankingListResult rankingList = json.fromJson(RankingListResult.class, response);
                // The HTTP callback does not run on the render thread, so all scene2d changes are
                // posted to it.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        try {
                            I18NBundle bundle = mGame.getBundle();
                            // Header row, in the same column order as the data cells below;
                            // padLeft(10) puts space between columns.
                            rankTable.add(new Label(bundle.get("ranking_name"), lblStyleRank));
                            rankTable.add(new Label(bundle.get("ranking_doors_opened"), lblStyleRank)).padLeft(10);
                            rankTable.add(new Label(bundle.get("ranking_valid_clicks"), lblStyleRank)).padLeft(10);
                            rankTable.add(new Label(bundle.get("ranking_fail_clicks"), lblStyleRank)).padLeft(10);
                            rankTable.add(new Label(bundle.get("ranking_total_clicks"),lblStyleRank )).padLeft(10);
                            // The padding set on the new row applies to the first data row,
                            // separating it from the header.
                            rankTable.row().padTop(10);

                            // Adds one row of five cells per entry, with no sorting. If "ranks" is
                            // missing and the list is null, size() throws and the catch shows the
                            // error dialog instead.
                            for (int i = 0; i < rankingList.ranks.size(); i++) {
                                rankTable.add(new Label(rankingList.ranks.get(i).name, lblStyleRank));
                                // String concatenation turns each int into its decimal text, e.g.
                                // 42 becomes "42".
                                rankTable.add(new Label("" + rankingList.ranks.get(i).doorsOpened, lblStyleRankBlue)).padLeft(10);
                                rankTable.add(new Label("" + rankingList.ranks.get(i).validClicks, lblStyleRankGreen)).padLeft(10);
                                rankTable.add(new Label("" + rankingList.ranks.get(i).failClicks, lblStyleRankRed)).padLeft(10);
                                rankTable.add(new Label("" + rankingList.ranks.get(i).overallClicks, lblStyleRank)).padLeft(10);
                                rankTable.row();
                            }
                        } catch (Exception e) {
                            // Hides the wait dialog again if it is still visible before the error
                            // dialog replaces it.
                            if(dialog.isVisible())
                                dialog.hide();
                            showFailedDialog();
                        }
                    }
                });

            }

            @Override
            public void failed(final Throwable t) {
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
                // Releases this screen's stage and batch before switching, so none of its actors
                // are used again.
                dispose();
                mGame.setScreen(new TitleScreen(mGame));
            }
        });

        ScrollPane scrollPane = new ScrollPane(rankTable);
        // The pane clips the table to 790 by 300 virtual units and scrolls when there are more
        // rows than fit.
        scrollPane.setBounds(0,0,790,300);

        TextButton btnBack = new TextButton(mGame.getBundle().get("btn_main_menu"), mGame.getUISkin());

        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disposes the stage and batch first, then plays the sound and switches to a new
                // title screen.
                dispose();
                mGame.playButtonSound();
                mGame.setScreen(new TitleScreen(mGame));
            }
        });

        Table table = new Table(mGame.getUISkin());

        table.add(labelGameTitle);
        table.row();
        table.add(scrollPane).minSize(790,300).padTop(10);
        table.row();
        // padTop is set twice on this cell; the later call wins, so the button sits 20 units below
        // the scroll pane.
        table.add(btnBack).padTop(5).width(DoorGlobals.UIButtonWidth).height(DoorGlobals.UIButtonHeight).padTop(20);

        // Sets the outer table's position to (400, 240) in virtual coordinates, which the stage
        // viewport maps to the screen.
        table.setPosition(400, 240);
        mStage.addActor(table);
        // Shown last so the wait dialog is drawn above the table already added to the stage.
        dialog.show(mStage);

    }

    /**
     * Builds and shows an error dialog whose only button disposes this screen and returns to the
     * title screen. Both the response and the failure paths use it.
     */
    private void showFailedDialog() {
        final Dialog onFailedDialog = new Dialog(mGame.getBundle().get("errorbox_failed_to_get_rank_list"), mGame.getUISkin());
        onFailedDialog.setMovable(false);
        onFailedDialog.add(mGame.getBundle().get("errorbox_failed_to_get_rank_list_msg"));
        TextButton btnCloseDialog = new TextButton("OK", mGame.getUISkin());
        onFailedDialog.row();
        onFailedDialog.add(btnCloseDialog).height(30).width(150).padTop(5);
        btnCloseDialog.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dispose();
                onFailedDialog.hide();
                mGame.playButtonSound();
                mGame.setScreen(new TitleScreen(mGame));
            }
        });
        onFailedDialog.show(mStage);
    }

    @Override
    public void show() {
        mGame.playMenuMusic();
    }

    @Override
    public void render(float delta) {
        // Advances actor actions, such as dialog show and hide animations, before drawing.
        mStage.act();
        Gdx.gl.glClearColor(0,0,0,0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();

        // The background is drawn with the camera's projection, so it fills the whole virtual area
        // whatever the window size.
        sprite.draw(batch);

        batch.end();
        // The stage draws after the batch has ended, so the UI sits on top of the background.
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Rescales the fixed virtual area to the new window size and then recenters the camera, as
        // the constructor does.
        myViewport.update(width, height);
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
        // Only the stage and batch are released here; the background texture comes from the game
        // object.
        mStage.dispose();
        batch.dispose();
    }

    // A List of RankListEntrys will be known as RankingListResult
    private static class RankingListResult {
        public int error;
        /**
         * Filled by the Json parser with RankListEntry items, per the element type set before
         * parsing.
         */
        public ArrayList<RankListEntry> ranks;
    }

    /**
     * The parser matches JSON keys to these field names, so each key in a rank object must be
     * spelled the same way.
     */
    private static class RankListEntry {
        String name;
        int doorsOpened;
        int validClicks;
        int failClicks;
        int overallClicks;
    }
}

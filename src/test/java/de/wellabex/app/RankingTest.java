/*
 * Runs the upload and ranking flows against a local HTTP server on the loopback address, at the
 * port of DoorGlobals.RankListURL. The server is either RankingServer, which stores and lists
 * uploads, or a bare server that answers every request with one fixed status. The test reads the
 * list and posts uploads itself over HttpURLConnection, to check what the game sent and to add
 * rows. A test that starts no server has its connections refused, which brings up the failure
 * dialogs. stopServer frees the port after each test so the next test can bind it.
 */
package de.wellabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import rankingserver.RankingServer;

/** Uploads and the ranking list against the ranking server stand-in on this machine. */
public class RankingTest extends GameTestBase {
    private static final URI RANKING = URI.create(DoorGlobals.RankListURL);
    private HttpServer server;

    private void startRankingServer() throws Exception {
        server = new RankingServer().start(RANKING.getPort());
    }

    /** A server on the ranking port that answers every request with this status, once released. */
    private void startServer(int status, CountDownLatch release) throws Exception {
        // A backlog of 0 leaves the queue size to the system, and the context "/" matches every
        // path.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), RANKING.getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler waits here until the latch is released, keeping the request open; a
                // latch of zero lets it answer at once.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(1);
    }

    private String rankList() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) RANKING.toURL().openConnection();
        // Only used for the list, which answers 200; HttpURLConnection throws on an error status
        // when the body is read.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void upload(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) RANKING.toURL().openConnection();
        // With output enabled, HttpURLConnection sends a POST, which RankingServer treats as an
        // upload.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // RankingServer answers 400 when a required field is missing, so 200 means it stored the
        // row.
        assertEquals(200, connection.getResponseCode());
    }

    private void startPlayer(int best) throws Exception {
        // 12 valid and 3 failed clicks should arrive as an overall count of 15.
        prefs.putString("PlayerName", "Alice").putInteger("BestDoorScore", best)
                .putInteger("ValidClicks", 12).putInteger("FailClicks", 3).flush();
        start();
    }

    private float rowY(String name) throws Exception {
        Actor label = label(name);
        // Stage y grows upward, so a row shown higher on screen has the larger y.
        return onGame(() -> label.localToStageCoordinates(new Vector2()).y);
    }

    @Test
    public void uploadSendsThePlayersStatsAndShowsSuccess() throws Exception {
        startRankingServer();
        startPlayer(7);
        click(text("btn_upload_stats"));
        waitFor(text("dialog_uploading_score_success_msg"));
        // After one upload the list holds only Alice, with a best of 7 as doorsOpened and the
        // overall count as the sum of valid and failed clicks.
        assertEquals("{\"error\":0,\"ranks\":[{\"name\":\"Alice\",\"doorsOpened\":7,\"validClicks\":12,"
                + "\"failClicks\":3,\"overallClicks\":15}]}", rankList());

        // a second upload from the same device replaces its entry
        dismiss();
        // The game keeps the same device ID, "device-1", so this upload replaces the earlier row
        // instead of adding one.
        prefs.putInteger("BestDoorScore", 9).flush();
        click(text("btn_upload_stats"));
        waitFor(text("dialog_uploading_score_success_msg"));
        String ranks = rankList();
        assertTrue(ranks.contains("\"doorsOpened\":9") && !ranks.contains("\"doorsOpened\":7"));
    }

    @Test
    public void rankingListsEveryUploadBestFirst() throws Exception {
        startRankingServer();
        // These rows have different device IDs, so both stay in the list next to the player's.
        upload("{\"action\":\"upload\",\"name\":\"Carl\",\"best\":4,\"valid\":5,\"fail\":6,\"overall\":11,\"deviceId\":\"c\"}");
        upload("{\"action\":\"upload\",\"name\":\"Dora\",\"best\":8,\"valid\":9,\"fail\":1,\"overall\":10,\"deviceId\":\"d\"}");
        startPlayer(0);
        click(text("btn_ranking"));
        waitFor("Dora");
        for (String cell : new String[]{"Carl", "4", "5", "6", "11", "8", "9", "1", "10"})
            assertTrue(cell, shows(cell));
        // Dora, with a best of 8, is listed above Carl, with 4.
        assertTrue(rowY("Dora") > rowY("Carl"));
        click(text("btn_main_menu"));
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void uploadWithoutAScoreSaysNotPlayedAndSendsNothing() throws Exception {
        startRankingServer();
        // A best score of 0 counts as not played.
        startPlayer(0);
        click(text("btn_upload_stats"));
        assertTrue(shows(text("dialog_upload_score_not_played_msg")));
        // A few frames give any upload a chance to start; the list must still be empty afterwards.
        frames(5);
        assertEquals("{\"error\":0,\"ranks\":[]}", rankList());
    }

    @Test
    public void serverDownShowsTheFailureDialogs() throws Exception {
        // No server is started, so both requests fail to connect.
        startPlayer(7);
        click(text("btn_upload_stats"));
        waitFor(text("dialog_uploading_score_failed_msg"));

        dismiss();
        click(text("btn_ranking"));
        waitFor(text("errorbox_failed_to_get_rank_list_msg"));
        click("OK");
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void anAnswerOtherThan200ShowsTheFailureDialogs() throws Exception {
        // A latch of zero answers every request at once with status 500.
        startServer(500, new CountDownLatch(0));
        startPlayer(7);
        click(text("btn_upload_stats"));
        waitFor(text("dialog_uploading_score_failed_msg"));
        assertFalse(shows(text("dialog_uploading_score_success_msg")));

        dismiss();
        click(text("btn_ranking"));
        waitFor(text("errorbox_failed_to_get_rank_list_msg"));
    }

    @Test
    public void cancelWhileReceivingTheRankListReturnsToTheTitle() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The held latch keeps the list request waiting, so the waiting dialog with its cancel
        // button stays on screen.
        startServer(200, release);
        startPlayer(7);
        click(text("btn_ranking"));
        click(text("btn_cancel"));
        assertTrue(game.getScreen() instanceof TitleScreen);
        // Releasing the latch lets the handler that is still waiting finish its answer.
        release.countDown();
    }
}

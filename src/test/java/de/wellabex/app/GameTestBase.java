/*
 * Builds a fresh headless libGDX app for each test, whose own listener does nothing, replaces
 * Gdx's GL, graphics, input and audio with mocks, and creates DoorChallenge against them. The
 * game's create and render run only when the helpers call them, not from the backend loop. Every
 * read or change of game state goes through onGame, which posts a task to the app's loop thread
 * and waits for it, so test code and game code never run at the same time. The click helpers
 * search the visible actors of the current screen's mStage and tap each actor's middle in stage
 * coordinates. Tests that restart the app call stopApp and then startApp.
 */
package de.wellabex.app;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Runs the real DoorChallenge on libGDX's headless backend (mocked GL, 800x480 screen, preferences
 * in a temp folder); all game code runs on the app's loop thread, as it would on a device.
 */
public abstract class GameTestBase {
    /**
     * Mocked so tests can verify the showAds calls the game makes.
     */
    protected final AdHandler adHandler = mock(AdHandler.class);
    /**
     * Filled by the newMusic answer below, keyed by asset path, so tests can ask whether a given
     * track is playing.
     */
    protected final Map<String, Music> music = new HashMap<>();
    protected DoorChallenge game;
    protected Preferences prefs;
    private HeadlessApplication app;

    @Before
    public void startApp() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The headless backend looks up this folder under the user's home, so the new temp folder
        // is given relative to home; a new folder for each start gives each test empty
        // preferences.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
                .relativize(Files.createTempDirectory("prefs").toAbsolutePath()) + "/";
        // The backend loop only runs an empty listener, which leaves the game to be driven by hand
        // through onGame.
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);

        // Shader and program creation return handle 1, and the compile and link status queries
        // write 1 into the result buffer, so the game's shader setup sees success.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        Gdx.gl = Gdx.gl20 = gl;
        // An 800x480 screen makes screen points match the game's world, and each frame advances by
        // 1/30 s.
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return 800; }
            public int getHeight() { return 480; }
            public int getBackBufferWidth() { return 800; }
            public int getBackBufferHeight() { return 480; }
            public float getDeltaTime() { return 1 / 30f; }
        };
        // The override keeps the processor that the game sets, so tap and type can call it
        // directly.
        Gdx.input = new MockInput() {
            InputProcessor processor;
            public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
            public InputProcessor getInputProcessor() { return processor; }
        };
        Audio audio = mock(Audio.class);
        when(audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
        when(audio.newMusic(any())).thenAnswer(i -> {
            Music track = mock(Music.class);
            // Each track has its own flag, so isPlaying reflects that track's last play or stop.
            AtomicBoolean playing = new AtomicBoolean();
            doAnswer(p -> { playing.set(true); return null; }).when(track).play();
            doAnswer(p -> { playing.set(false); return null; }).when(track).stop();
            when(track.isPlaying()).thenAnswer(p -> playing.get());
            // The key is the path as the game loads it, such as "music/in-game.ogg", which is the
            // form the tests look up.
            music.put(((FileHandle) i.getArgument(0)).path(), track);
            return track;
        });
        Gdx.audio = audio;

        // Tests write and read the same preferences file that the game uses, under this name.
        prefs = Gdx.app.getPreferences("DoorUser");
        // The OS resolver is a lambda that gives the fixed device ID "device-1".
        game = new DoorChallenge(() -> "device-1", adHandler);
    }

    @After
    public void stopApp() {
        app.exit();
    }

    /** Runs the game's create() and one frame, as the backend does at start. */
    protected void start() throws Exception {
        // As in a real start, create runs first and then one frame.
        onGame(() -> { game.create(); game.render(); return null; });
    }

    /** Runs code on the game's loop thread and waits for it. */
    protected <T> T onGame(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Gdx.app.postRunnable(task);
        // Waits at most 10 seconds: a hung loop gives a TimeoutException, and an exception thrown
        // by the code comes back wrapped in an ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    protected void frames(int count) throws Exception {
        onGame(() -> { for (int i = 0; i < count; i++) game.render(); return null; });
    }

    protected String text(String key) {
        return game.getBundle().get(key);
    }

    /** Touches the screen at a point of the 800x480 world (y up), as a finger does. */
    protected void tap(float x, float y) throws Exception {
        onGame(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // Screen y counts downward, so it is flipped; tap(160, 217) touches the screen at
            // (160, 263). Down and up are sent together, and then one frame renders.
            input.touchDown((int) x, 480 - (int) y, 0, 0);
            input.touchUp((int) x, 480 - (int) y, 0, 0);
            game.render();
            return null;
        });
    }

    /** Taps the middle of the visible label with this text (a button's own label, for buttons). */
    protected void click(String text) throws Exception {
        click(label(text));
    }

    protected void click(Predicate<Actor> which) throws Exception {
        click(onGame(() -> find(stage().getRoot(), which)));
    }

    private void click(Actor actor) throws Exception {
        // Stage coordinates match the 800x480 screen here, so this middle can go straight to tap.
        Vector2 middle = onGame(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tap(middle.x, middle.y);
    }

    /** The visible label with this text; fails if none shows. */
    protected Actor label(String text) throws Exception {
        Actor label = shown(text);
        if (label == null)
            throw new AssertionError("not shown: " + text);
        return label;
    }

    protected void type(String keys) throws Exception {
        onGame(() -> {
            for (char key : keys.toCharArray())
                Gdx.input.getInputProcessor().keyTyped(key);
            return null;
        });
    }

    protected boolean shows(String text) throws Exception {
        return shown(text) != null;
    }

    private Actor shown(String text) throws Exception {
        return onGame(() -> find(stage().getRoot(), actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(text)));
    }

    /** Renders frames until the text shows, as a player waits for an answer. */
    protected void waitFor(String text) throws Exception {
        // Tries up to 200 times, 50 ms apart, about 10 seconds in all, because network answers
        // arrive from outside the loop thread.
        for (int i = 0; i < 200 && !shows(text); i++) {
            Thread.sleep(50);
            frames(1);
        }
        if (!shows(text))
            throw new AssertionError("never shown: " + text);
        // the frames that the layout and the waiting dialog's fade-out take
        frames(15);
    }

    /** OK on a dialog, then the frames its fade-out takes. */
    protected void dismiss() throws Exception {
        click("OK");
        frames(15);
    }

    /**
     * Searches depth first, in child order, and returns the first match; a hidden actor is skipped
     * together with everything inside it.
     */
    private static Actor find(Group group, Predicate<Actor> which) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible())
                continue;
            if (which.test(actor))
                return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, which);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected Stage stage() throws Exception {
        // Each screen keeps its scene2d stage in a field named mStage.
        return field(game.getScreen(), "mStage");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the owner's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}

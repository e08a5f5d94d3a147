package de.wellabex.app;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * Class: DoorChallenge
 *
 * This is the main game initialization class.
 *
 */
public class DoorChallenge extends Game implements KeyHandler {

	private AdHandler adHandler;
	private AssetManager assetManager;

	// A bundle for easy translation
	private I18NBundle bundle;

	// Different fonts...
	private BitmapFont ScoreFont, TimeLeftFont, StatisticsFont, RankingFont, TitleFont;

	// Some global music and sound that is always needed...
	private Music menuMusic;
	private Sound buttonClickSound;

	private Skin uiSkin;

	private OSResolver osResolver;

	private Preferences preferences;

	private KeyHandler backKeyHandler;

    // Constructor
	public DoorChallenge(OSResolver osResolver, AdHandler adHandler)
	{
		this.osResolver = osResolver;
		this.adHandler = adHandler;
	}

	// return the device ID (calling the interface from the platform side
	// (for android "androidOSResolver = new AndroidOSResolver(this);"
	// --> (from AndroidLauncher) --> "public String getDeviceID()" method
	// from above)
	public String getDeviceId()
	{
		return osResolver.getDeviceID();
	}

	// return an instance of the interface for the ads (instance for each platform)
	public AdHandler getAdHandler() { return adHandler; }

	// return a preferences manager
	public Preferences getPreferences() { return preferences; }

	// for font raw access
	public BitmapFont getTitleFont() { return TitleFont; }
	public BitmapFont getScoreFont() { return ScoreFont; }
	public BitmapFont getTimeLeftFont() { return TimeLeftFont; }
	public BitmapFont getStatisticsFont() { return StatisticsFont; }
	public BitmapFont getRankingFont() { return RankingFont; }

	// for sound raw access
	public void playButtonSound() { buttonClickSound.play(); }

	// for skin raw access
	public Skin getUISkin() { return uiSkin; }

	// for bundle raw access
	public I18NBundle getBundle()
	{
		return bundle;
	}

	// play the music
	public void playMenuMusic()
	{
		// The isPlaying check keeps a second call from restarting the track; an unset "PlayMusic"
		// preference counts as true.
		if (!menuMusic.isPlaying() && preferences.getBoolean("PlayMusic", true))
		{
			menuMusic.setLooping(true);
			menuMusic.play();
		}
	}

	// stop the music (if it is being played)
	public void stopMenuMusic()
	{
		if (menuMusic.isPlaying())
			menuMusic.stop();
	}

	// Grab the asset manager
	public AssetManager getAssetManager()
	{
		return assetManager;
	}

	/**
	 * Valid only while the menu assets are loaded; between loadGameAssets and unloadGameAssets
	 * "main.jpg" is unloaded and AssetManager.get fails.
	 */
	public Texture getMenuBackground() { return assetManager.get("main.jpg"); }


	// Load the global game assets (resources)
	private void loadMenuAssets()
	{
		// These paths must match those in unloadMenuAssets; finishLoading blocks until everything
		// queued, including anything queued by the caller, is loaded.
		assetManager.load("sounds/button.mp3", Sound.class);
		assetManager.load("music/startScreen.mp3", Music.class);
		assetManager.load("main.jpg", Texture.class);
		assetManager.finishLoading();

		// init sounds and music
		buttonClickSound = assetManager.get("sounds/button.mp3", Sound.class);
		menuMusic = assetManager.get("music/startScreen.mp3");
	}

	private void unloadMenuAssets()
	{
		buttonClickSound.dispose();
		menuMusic.dispose();

		assetManager.unload("sounds/button.mp3");
		assetManager.unload("music/startScreen.mp3");
		assetManager.unload("main.jpg");
	}

	/**
	 * Game assets load before the menu set is released, so both sets are held briefly. Afterwards
	 * playButtonSound, playMenuMusic and getMenuBackground must not be used until unloadGameAssets
	 * has run.
	 */
	public void loadGameAssets()
	{
		assetManager.load("sounds/campfire.ogg", Music.class);
		assetManager.load("sounds/door_open.wav", Sound.class);
		assetManager.load("sounds/door_closed.wav", Sound.class);
		assetManager.load("sounds/fail_click.ogg", Sound.class);
		assetManager.load("sounds/powerbar_full.ogg", Sound.class);
		assetManager.load("music/in-game.ogg", Music.class);
		assetManager.load("music/Rolemusic_-_04_-_The_Pirate_And_The_Dancer.ogg", Music.class);
		assetManager.load("rooms/default/background.png", Texture.class);
		assetManager.load("rooms/default/door_left.png", Texture.class);
		assetManager.load("rooms/default/door_right.png", Texture.class);
		assetManager.load("rooms/default/door_active_left.png", Texture.class);
		assetManager.load("rooms/default/door_active_right.png", Texture.class);
		assetManager.load("rooms/default/eye_left.png", Texture.class);
		assetManager.load("rooms/default/eye_right.png", Texture.class);
		assetManager.load("rooms/default/eye_wideopen.png", Texture.class);
		assetManager.load("rooms/default/key.png", Texture.class);
		assetManager.load("rooms/default/cencil.jpg", Texture.class);
		assetManager.load("rooms/default/picframe_hm.png", Texture.class);
		assetManager.load("pframe.png", Texture.class);
		assetManager.load("power_filler.png", Texture.class);
		assetManager.load("bar.png", Texture.class);

		// Blocks until every game asset is ready, so a screen can call get right after this
		// returns.
		assetManager.finishLoading();

		// release menu assets
		unloadMenuAssets();
	}

	/**
	 * Must only follow loadGameAssets, since every path here is expected to be loaded; it ends by
	 * reloading the menu set.
	 */
	public void unloadGameAssets()
	{
		assetManager.unload("sounds/campfire.ogg");
		assetManager.unload("sounds/door_open.wav");
		assetManager.unload("sounds/door_closed.wav");
		assetManager.unload("sounds/fail_click.ogg");
		assetManager.unload("sounds/powerbar_full.ogg");
		assetManager.unload("music/in-game.ogg");
		assetManager.unload("music/Rolemusic_-_04_-_The_Pirate_And_The_Dancer.ogg");
		assetManager.unload("rooms/default/background.png");
		assetManager.unload("rooms/default/door_left.png");
		assetManager.unload("rooms/default/door_right.png");
		assetManager.unload("rooms/default/door_active_left.png");
		assetManager.unload("rooms/default/door_active_right.png");
		assetManager.unload("rooms/default/eye_left.png");
		assetManager.unload("rooms/default/eye_right.png");
		assetManager.unload("rooms/default/eye_wideopen.png");
		assetManager.unload("rooms/default/key.png");
		assetManager.unload("rooms/default/cencil.jpg");
		assetManager.unload("rooms/default/picframe_hm.png");
		assetManager.unload("pframe.png");
		assetManager.unload("power_filler.png");
		assetManager.unload("bar.png");

		// re-load menu assets...
		loadMenuAssets();
	}

	// function from above by means of OSResolver (Interface)
	private String getDeviceID()
	{
		return osResolver.getDeviceID();
	}

	@Override
	public void create () {
		// Preferences come first, because the choice of the first screen reads "PlayerName" from
		// them.
		preferences = Gdx.app.getPreferences("DoorUser");

		// Set up asset manager
		assetManager = new AssetManager();

		// Load required global game (menu) assets
		assetManager.load("skin/uiskin.json", Skin.class);

		// Load the menu assets...
		loadMenuAssets();

		// Translation bundle...
		assetManager.load("locale/bundle", I18NBundle.class);

		// Finish loading assets
		assetManager.finishLoading();

		// Init bundle (for translation)
		bundle = assetManager.get("locale/bundle", I18NBundle.class);

		// The skin was queued before loadMenuAssets and already loaded by its finishLoading; the
		// bundle, queued afterwards, needed the second finishLoading.
		uiSkin = assetManager.get("skin/uiskin.json", Skin.class);

		// Title font...
		FreeTypeFontGenerator generator1 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Kasquiwane St.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter1 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter1.size = 60;
		parameter1.borderColor = Color.BLACK;
		parameter1.borderWidth = 3;
		TitleFont = generator1.generateFont(parameter1);
		// Each generator is released right after its font is made; the fonts stay valid and are
		// disposed in dispose().
		generator1.dispose();

		// Score font...
		FreeTypeFontGenerator generator2 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Fyodor-Bold.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter2 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter2.size = 50;
		parameter2.borderColor = Color.BLACK;
		parameter2.borderWidth = 3;
		ScoreFont = generator2.generateFont(parameter2);
		generator2.dispose();

		// Time left font...
		FreeTypeFontGenerator generator3 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Fyodor-Bold.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter3 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter3.size = 50;
		parameter3.borderColor = Color.BLACK;
		parameter3.borderWidth = 3;
		TimeLeftFont = generator3.generateFont(parameter3);
		generator3.dispose();

		// Statistics font...
		FreeTypeFontGenerator generator4 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Asimov.otf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter4 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter4.size = 35;
		parameter4.borderColor = Color.BLACK;
		parameter4.borderWidth = 3;
		StatisticsFont = generator4.generateFont(parameter4);
		generator4.dispose();

		// Ranking font...
		FreeTypeFontGenerator generator5 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Asimov.otf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter5 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter5.size = 22;
		parameter5.borderColor = Color.BLACK;
		parameter5.borderWidth = 2;
		RankingFont = generator5.generateFont(parameter5);
		generator5.dispose();

		// Back presses are kept from the system's default handling and reach the game through
		// onBackKeyPreIme.
		Gdx.input.setCatchBackKey(true);

		// If registration has not yet taken place... go to the registration screen... otherwise go to the title screen
		if (preferences.getString("PlayerName").isEmpty())
		{
			// getString returns an empty string for an unset key, so a fresh install starts on the
			// registration screen.
			setScreen(new RegisterScreen(this));
		}
		else
		{
			// go to the title screen
			setScreen(new TitleScreen(this));
		}

		// The empty-string concatenation logs a null ID as "null" instead of failing.
		Gdx.app.log("DeviceID","" + getDeviceID());
	}

	@Override
	public void render () {
		super.render();
	}

	@Override
	public void dispose() {
		Gdx.app.log("Game", "Game dispose()");
		// Fonts are disposed without null checks, so this assumes create has finished.
		RankingFont.dispose();
		StatisticsFont.dispose();
		TimeLeftFont.dispose();
		ScoreFont.dispose();
		TitleFont.dispose();

		if (menuMusic != null)
			menuMusic.dispose();

		if (buttonClickSound != null)
			buttonClickSound.dispose();

		uiSkin.dispose();
		// clear unloads whatever the manager still holds, menu or game set, before the manager
		// itself is disposed.
		assetManager.clear();
		assetManager.dispose();
		super.dispose();
	}

	/**
	 * Only one handler is kept; a new call replaces it and null turns forwarding off.
	 */
	public void setKeyHandler(KeyHandler handler)
	{
		backKeyHandler = handler;
	}

	// function from KeyHandler stuff (handled here and by means of the backKeyHandler)
	@Override
	public void onBackKeyPreIme()
	{
		// Ensure focus
		adHandler.getFocus();

		// Called on the Android UI thread from the layout's key dispatch, not on the render
		// thread; focus is requested first.
		if (backKeyHandler != null)
			backKeyHandler.onBackKeyPreIme();
	}
}

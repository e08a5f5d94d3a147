/*
 * Lets the player enter a name, checks it against length and character rules, and then stores it
 * in preferences under "PlayerName" before returning to the title screen. The screen is its own
 * InputProcessor and forwards keys and touches to the stage. BACK and ENTER also restore the
 * layout before forwarding. When the text field gains focus or is touched, setCamTyping moves the
 * table up to y=350. Losing focus hides the on-screen keyboard and setCamNormal moves the table
 * back. A key handler registered with the game does the same on a back key before the IME, and
 * dispose clears it.
 */
package de.wellabex.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class RegisterScreen implements Screen, InputProcessor {

    private DoorChallenge mGame;
    private SpriteBatch mBatch;
    private Sprite mBackgroundSprite;

    private TextField mTextFieldUsername;
    private TextButton mBtnRegister;

    private Table table;

    private OrthographicCamera mCamera;
    private StretchViewport mViewport;
    private Stage mStage;

    public RegisterScreen(DoorChallenge game) {
        mGame = game;
        mBatch = new SpriteBatch();
        mBackgroundSprite = new Sprite(game.getMenuBackground());
        mBackgroundSprite.setSize(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);

        Label.LabelStyle lblStyle = new Label.LabelStyle();
        lblStyle.font = mGame.getTitleFont();
        lblStyle.fontColor = Color.WHITE;
        Label labelGameTitle = new Label(mGame.getBundle().get("register_menu_title"), lblStyle);

        mTextFieldUsername = new TextField("",mGame.getUISkin());
        // Typing stops at 15 characters; the register check below also enforces the 2 to 15 range.
        mTextFieldUsername.setMaxLength(15);
        mTextFieldUsername.setDisabled(false);
        // Prefills the field with the name already saved, so re-registering starts from the
        // current name.
        mTextFieldUsername.setText(mGame.getPreferences().getString("PlayerName"));
        mTextFieldUsername.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                // Losing focus hides the on-screen keyboard and moves the table back; gaining
                // focus lifts it.
                if(!focused) {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    setCamNormal();
                } else {
                    setCamTyping();
                }
            }
        });
        mTextFieldUsername.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Lifts the table on any touch of the field, even if it already had focus, and
                // then lets the default handling run.
                setCamTyping();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        mBtnRegister =  new TextButton(mGame.getBundle().get("btn_register"), mGame.getUISkin());
        mBtnRegister.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.playButtonSound();

                // The length checks run first; for example "A" (length 1) is rejected here, while
                // "Al" goes on to the checks below.
                if (mTextFieldUsername.getText().length() > 15 || mTextFieldUsername.getText().length() < 2) {
                    DoorDialog.showDialog(mGame, mStage, mGame.getBundle().get("errorbox_invalid_name"),
                            mGame.getBundle().get("errorbox_invalid_name_msg"), true);
                } else {
                    // Catches names made only of spaces, e.g. "   ", which pass the length check.
                    if(mTextFieldUsername.getText().trim().length() == 0) {
                        DoorDialog.showDialog(mGame, mStage, mGame.getBundle().get("errorbox_invalid_name"),
                                mGame.getBundle().get("errorbox_invalid_name_msg2"), true);
                    } else if(mTextFieldUsername.getText().charAt(0) == ' ') {
                        DoorDialog.showDialog(mGame, mStage, mGame.getBundle().get("errorbox_invalid_name"),
                                mGame.getBundle().get("errorbox_invalid_name_msg3"), true);
                    } else if (!mTextFieldUsername.getText().matches("[a-zA-Z0-9 ]+")) {
                        DoorDialog.showDialog(mGame, mStage, mGame.getBundle().get("errorbox_invalid_name"),
                            mGame.getBundle().get("errorbox_invalid_name_msg4"), true);
                    } else {
                        register(mTextFieldUsername.getText());
                    }
                }
            }
        });

        table = new Table(mGame.getUISkin());
        table.add(labelGameTitle);
        table.row();
        table.add(mTextFieldUsername).padTop(10).width(400).height(40);
        table.row();
        table.add(mBtnRegister).padTop(20).width(400).height(DoorGlobals.UIButtonHeight);

        table.center();
        // Starts at the same place setCamNormal uses when the viewport height is 480, since that
        // method sets y to half the viewport height.
        table.setPosition(400, 240);

        mCamera = new OrthographicCamera();
        mViewport = new StretchViewport(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight, mCamera);
        mCamera.position.set(mCamera.viewportWidth / 2f, mCamera.viewportHeight / 2f, 0);
        mStage = new Stage(mViewport);
        mViewport.apply();
        // The screen itself takes input rather than the stage, so keyDown can restore the layout
        // before the stage sees BACK or ENTER.
        Gdx.input.setInputProcessor(this);

        mStage.addActor(table);

        // The game calls this handler on a back key press before the IME, which restores the table
        // position.
        mGame.setKeyHandler(new KeyHandler() {
            @Override
            public void onBackKeyPreIme() {
                setCamNormal();
            }
        });
    }

    private void setCamNormal() {
        // Uses half the camera viewport height, e.g. 240 for a 480-unit-high viewport, putting the
        // table back in the middle.
        table.setPosition(400, mCamera.viewportHeight / 2f);
        mCamera.update();
    }

    private void setCamTyping() {
        table.setPosition(400, 350);
        mCamera.update();
    }

    private void goToTitleScreen() {
        // Releases this screen's resources and clears its key handler before the title screen
        // replaces it.
        dispose();
        mGame.setScreen(new TitleScreen(mGame));
    }

    private void register(String accountName) {
        mGame.getPreferences().putString("PlayerName", accountName);
        // Flushing writes the name to storage at once, so it is kept even if the app closes right
        // after.
        mGame.getPreferences().flush();

        goToTitleScreen();
    }

    @Override
    public void show() {
        mGame.playMenuMusic();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mCamera.update();
        mBatch.setProjectionMatrix(mCamera.combined);

        mBatch.begin();

        mBackgroundSprite.draw(mBatch);

        mBatch.end();

        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        mViewport.update(width, height);
        mCamera.position.set(mCamera.viewportWidth  / 2f, mCamera.viewportHeight / 2f, 0);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // On return from pause, the layout goes back to normal in case it was lifted for typing.
        setCamNormal();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Clearing the handler stops the game from calling setCamNormal on this disposed screen.
        mGame.setKeyHandler(null);
        mStage.dispose();
        mBatch.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK and ENTER both end typing for layout purposes; the key still reaches the stage
        // afterwards.
        if(keycode == Input.Keys.BACK) {
            setCamNormal();
        }
        if(keycode == Input.Keys.ENTER) {
            setCamNormal();
        }
        return mStage.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Passed to the stage, but the screen always reports the event as not handled.
        mStage.keyUp(keycode);
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        mStage.keyTyped(character);
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touches reach the stage, so the text field and button get their touch and click events.
        mStage.touchDown(screenX, screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        mStage.touchUp(screenX, screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        mStage.touchDragged(screenX, screenY, pointer);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // Mouse movement is not forwarded, so stage actors get no hover events from it.
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}

package de.wellabex.app;

/**
 * Back key callback; GameScreen handles Keys.BACK itself in keyDown.
 */
public interface KeyHandler
{
    /**
     * Method called on the back key pre ime.
     */
    public void onBackKeyPreIme();
}

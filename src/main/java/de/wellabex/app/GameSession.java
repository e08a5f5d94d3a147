/*
 * Holds the state of one play session: the current and saved door counts, the start time, the last
 * tap time and a finished flag, which GameScreen reads and changes every frame. save copies the
 * current count into the saved one and persists it under the "TotalDoors" preference, and
 * resetDoorsAndSave zeroes the count first.
 */
package de.wellabex.app;

public class GameSession
{
    private boolean finished;
    private long    lastInteraction;
    private int     totalDoors;
    private int     savedDoor;
    private long    startTime;

    public GameSession(int numDoors, int savedDoor, long startTime)
    {
        this.totalDoors = numDoors;
        this.savedDoor  = savedDoor;
        this.startTime  = startTime;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public void setLastInteraction(long millis)
    {
        this.lastInteraction = millis;
    }

    public long getLastInteraction()
    {
        return lastInteraction;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setSavedDoor(int doors)
    {
        this.savedDoor = doors;
    }

    public int getSavedDoor()
    {
        return savedDoor;
    }

    public int getTotalDoors()
    {
        return totalDoors;
    }

    public void setTotalDoors(int doors)
    {
        totalDoors = doors;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void resetDoorsAndSave(DoorChallenge game)
    {
        totalDoors = 0;
        save(game);
    }

    public void save(DoorChallenge game)
    {
        // The count is persisted and flushed at once, and copying it into savedDoor makes the
        // saved and total counts equal.
        savedDoor = totalDoors;
        game.getPreferences().putInteger("TotalDoors", totalDoors);
        game.getPreferences().flush();
    }
}

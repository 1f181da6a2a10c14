package net.garrimex.data.logic.cs;

/**
 * Single-owner lock for post-session interactions. Only one of rating or
 * "start a new chat" may hold it at a time.
 */
public final class RatingInteractionLock {

    public static final int OWNER_NONE = 0;
    public static final int OWNER_RATING = 1;
    public static final int OWNER_NEW_CHAT = 2;

    private int owner = OWNER_NONE;

    /**
     * Fails whenever an owner holds the lock, including when the same owner asks again. OWNER_NONE
     * can never acquire.
     */
    public boolean tryAcquire(int nextOwner) {
        if (nextOwner == OWNER_NONE) {
            return false;
        }
        if (owner == OWNER_NONE) {
            owner = nextOwner;
            return true;
        }
        return false;
    }

    public boolean isBusy() {
        return owner != OWNER_NONE;
    }

    public boolean isHeldBy(int expected) {
        return owner == expected;
    }

    /**
     * A release from a non-holder is ignored. reset clears the lock unconditionally.
     */
    public void release(int currentOwner) {
        if (owner == currentOwner) {
            owner = OWNER_NONE;
        }
    }

    public void reset() {
        owner = OWNER_NONE;
    }
}

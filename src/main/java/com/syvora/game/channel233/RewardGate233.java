package com.syvora.game.channel233;

/** Makes the reward callback and terminal close path mutually exclusive. */
final class RewardGate233 {
    private boolean rewarded;
    private boolean terminal;
    /**
     * The first of reward() and fail() wins; later calls return false.
     */
    boolean reward() {
        if (terminal) return false;
        terminal = true;
        rewarded = true;
        return true;
    }
    boolean fail() {
        if (terminal) return false;
        terminal = true;
        return true;
    }
    /**
     * Stays true once granted.
     */
    boolean rewarded() { return rewarded; }
}

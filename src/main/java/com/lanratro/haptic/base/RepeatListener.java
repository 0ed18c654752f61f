package com.lanratro.haptic.base;

/**
 * Called on the RepeatExecutor's worker thread once per repetition.
 */
public interface RepeatListener {
    /**
     * Called without the executor's lock held.
     */
    void onRepeat();
}

/* Stand-in for the Iterable SDK's in-app message manager (not served here): keeps whether display is paused. */
package com.iterable.iterableapi;

public class IterableInAppManager {
    private boolean autoDisplayPaused;

    public void setAutoDisplayPaused(boolean paused) {
        autoDisplayPaused = paused;
    }

    public boolean isAutoDisplayPaused() {
        return autoDisplayPaused;
    }
}

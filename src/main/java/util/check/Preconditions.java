package util.check;

import callbacks.BiCallback;

/**
 * Static convenience methods for preconditions
 *
 */
public final class Preconditions {
    public static final BiCallback<Object, Object> NO_OP = new NoOpListener();

    /**
     * Declares no members of its own; NO_OP is its one shared instance.
     */
    public static final class NoOpListener implements BiCallback<Object, Object> {
    }

    /**
     * Checks if the given argument is positive or not and returns that or throws an exception
     */
    public static int checkPositive(int value, String valueName) {
        // Zero is rejected too. For example, checkPositive(0, "count") throws with "count > 0
        // required but it was 0".
        if (value <= 0) {
            throw new IllegalArgumentException(valueName + " > 0 required but it was " + value);
        }
        return value;
    }
}

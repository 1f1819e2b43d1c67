package ms.loop.loopsdk.core;

import android.content.Context;

/**
 * <h1>SDK entry point</h1> Holds the application context; the app sets it before first using the utilities
 */
public class LoopSDK {
    /**
     * Null until the app assigns it, so it must be set before any utility that reads it runs.
     */
    public static Context applicationContext;
}

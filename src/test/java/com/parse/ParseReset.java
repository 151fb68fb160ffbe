package com.parse;

/** Lets tests undo Parse.initialize, which the app's Application runs again for every test. */
public final class ParseReset {
    public static void destroy() {
        // Parse.destroy() would stop the eventually queue, which fails without a network listener
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.mobilefabric.temenos;

import org.apache.logging.log4j.LogManager;

/**
 * Tagged logging handed on to log4j. D(), I() and E() pick the level; messages take {}
 * placeholders, and a trailing Throwable is logged with its stack trace.
 */
public final class Logger {

    /** The tag the adapters log under. */
    public static final String T = "adapter";

    private final org.apache.logging.log4j.Logger logger;

    private Logger(Class<?> owner) {
        this.logger = LogManager.getLogger(owner);
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner);
    }

    public Logger D() {
        return this;
    }

    public Logger I() {
        return this;
    }

    public Logger E() {
        return this;
    }

    public void debugLog(String tag, String message, Object... args) {
        logger.debug("[" + tag + "] " + message, args);
    }

    public void infoLog(String tag, String message, Object... args) {
        logger.info("[" + tag + "] " + message, args);
    }

    public void errorLog(String tag, String message, Object... args) {
        logger.error("[" + tag + "] " + message, args);
    }
}

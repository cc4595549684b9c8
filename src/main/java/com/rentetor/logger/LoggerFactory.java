/*
 * Process-wide logger holder that writes to the console until setLogger replaces it.
 */
package com.rentetor.logger;

public class LoggerFactory {
    public static Logger logger = new SystemOutLogger();

    public static void setLogger(Logger newLogger) {
        LoggerFactory.logger = newLogger;
    }
}

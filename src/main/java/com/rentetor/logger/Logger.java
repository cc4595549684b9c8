/*
 * Logging contract that takes a tag class plus either message parts or a throwable.
 */
package com.rentetor.logger;

public interface Logger {

    public void error(Class<?> tagClass, Object... msg);

    public void info(Class<?> tagClass, Object... msg);

    public void info(Class<?> tagClass, Throwable t);

    public void error(Class<?> tagClass, Throwable t);
}

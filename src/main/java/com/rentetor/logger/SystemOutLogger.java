/*
 * Console logger that sends errors to standard error and info to standard output. For a throwable
 * it prints the "[SimpleName]:" prefix with no newline and then the stack trace, so the trace
 * starts on the prefix line.
 */
package com.rentetor.logger;

public class SystemOutLogger extends AbstractLogger {
    @Override
    public void errorImpl(Class<?> tagClass, Object... objs) {
        System.err.println(getFormattedMsg(tagClass, objs));
    }

    @Override
    public void errorImpl(Class<?> tagClass, Throwable t) {
        System.err.print(getTagString(tagClass));
        t.printStackTrace();
    }

    @Override
    public void infoImpl(Class<?> tagClass, Object... objs) {
        System.out.println(getFormattedMsg(tagClass, objs));
    }

    @Override
    public void infoImpl(Class<?> tagClass, Throwable t) {
        System.out.print(getTagString(tagClass));
        t.printStackTrace(System.out);
    }
}

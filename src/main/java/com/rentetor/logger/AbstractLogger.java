/*
 * Base logger that checks the level before each public call and then hands off to the subclass's
 * matching Impl hook. It also builds the shared "[SimpleName]:" prefix and the message text. By
 * default error output is on and info output is off, so a subclass must override isInfoEnabled
 * before any info line is written.
 */
package com.rentetor.logger;

abstract public class AbstractLogger implements Logger {

    public void error(Class<?> tagClass, Object... objs) {
        if (isErrorEnabled()) {
            errorImpl(tagClass, objs);
        }
    }

    abstract protected void errorImpl(Class<?> tagClass, Object... objs);

    public void error(Class<?> tagClass, Throwable t) {
        if (isErrorEnabled()) {
            errorImpl(tagClass, t);
        }
    }

    abstract protected void errorImpl(Class<?> tagClass, Throwable t);

    public void info(Class<?> tagClass, Object... objs) {
        if (isInfoEnabled()) {
            infoImpl(tagClass, objs);
        }
    }

    abstract protected void infoImpl(Class<?> tagClass, Object... objs);

    public void info(Class<?> tagClass, Throwable t) {
        if (isInfoEnabled()) {
            infoImpl(tagClass, t);
        }
    }

    abstract protected void infoImpl(Class<?> tagClass, Throwable t);

    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return false;
    }

    public String getTagString(Class<?> tagClass) {
        return "[" + tagClass.getSimpleName() + "]:";
    }

    /**
     * A single argument is appended with no separator. Several arguments are each followed by a
     * space, so tag class Foo with ("a", 1) gives "[Foo]:a 1 " with a trailing space. An empty
     * array gives just the tag.
     */
    public String getFormattedMsg(Class<?> tagClass, Object... objs) {
        if (objs.length == 1) {
            return new StringBuilder(getTagString(tagClass)).append(objs[0]).toString();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getTagString(tagClass));
        for (Object obj : objs) {
            stringBuilder.append(obj);
            stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

}

package com.pelrorel.app.core.task;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds named values that the tasks of one chain share. It is backed by a ConcurrentHashMap, so
 * reads and writes from different threads are allowed.
 */
public class TaskContext {

    private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public TaskContext() {

    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null name or value throws
     * NullPointerException.
     */
    public void setAttribute(final String name, final Object value) {
        this.attributes.put(name, value);
    }

    public Object getAttribute(final String name) {
        return this.attributes.get(name);
    }

    /**
     * Returns null for a missing name; a present value of the wrong type throws ClassCastException
     * naming both types, instead of failing later at the caller's cast.
     */
    public <T> T getAttr(String name, Class<T> clazz) {
        Object atr = getAttribute(name);

        if (atr == null) {
            return null;
        } else if (!clazz.isInstance(atr)) {
            throw new ClassCastException(atr.getClass() + " cannot be cast to " + clazz);
        }

        return (T) atr;
    }

    public void removeAttribute(final String name) {
        this.attributes.remove(name);
    }
}

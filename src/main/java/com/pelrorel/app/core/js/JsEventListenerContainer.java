/*
 * Keeps listeners in a copy-on-write list, so they can be added or removed while a dispatch loop
 * iterates. The constructor copies the given list, and getListeners returns a read-only view.
 */
package com.pelrorel.app.core.js;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsEventListenerContainer {

    private List<JsEventListener> listeners;

    public JsEventListenerContainer(List<JsEventListener> listeners) {
        if (listeners != null && !listeners.isEmpty()) {
            this.listeners = new CopyOnWriteArrayList<>(listeners);
        } else {
            this.listeners = new CopyOnWriteArrayList<>();
        }
    }


    public List<JsEventListener> getListeners() {
        // The view reads the live list, and iteration works on a snapshot.
        return Collections.unmodifiableList(listeners);
    }

    public void register(JsEventListener jsEventListener) {
        listeners.add(jsEventListener);
    }

    public void unregister(JsEventListener jsEventListener) {
        // Removes only the first equal entry.
        listeners.remove(jsEventListener);
    }
}

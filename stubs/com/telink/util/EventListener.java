package com.telink.util;

/**
 * Stand-in for the Telink SDK's event listener (outside code): receives the events it was added for.
 */
public interface EventListener<T> {

    void performed(Event<T> event);
}

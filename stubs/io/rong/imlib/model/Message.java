package io.rong.imlib.model;

/**
 * Stand-in for a received Rong IM message (not served by any registry). No message reaches this
 * process, so none is ever made; the type exists for the app's receive listeners.
 */
public class Message {

    public Object getContent() {
        // Always null, unlike Rong IM, which returns the message's MessageContent.
        return null;
    }
}

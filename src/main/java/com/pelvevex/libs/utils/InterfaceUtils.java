package com.pelvevex.libs.utils;

/**
 * The app's event bus: one listener at a time receives every event sent.
 */
public class InterfaceUtils {
    public static EventListener mListener;

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public static void sendEvent(Object object) {
        if (mListener != null) mListener.eventCompleted(object);
    }

    public interface EventListener {
        void eventCompleted(Object object);
    }
}

package com.telrotra.contro.gearphone.base.callback;

/**
 * Receiver of events sent between fragments and their activity (see BaseFragment, BaseActivity).
 */
public interface IEventListener {

    /**
     * Whether the event may be handed to this listener now.
     */
    boolean isEventTarget(int eventType, IEventData data);

    /**
     * Handles the event; true when it was taken.
     */
    boolean onEvent(int msgType, IEventData data);
}

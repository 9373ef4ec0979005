package com.telrotra.contro.gearphone.base.callback;

/**
 * Data carried with an event between fragments and their activity.
 */
public interface IEventData {
}

package com.raldaro.toad.event;

/**
 * An event that the application publishes through the event broker.
 */
public interface IEvent {
}

package com.raldaro.toad.event.specific;

import com.raldaro.toad.event.IEvent;

/**
 * Published once the application's extensions are initialised.
 */
public class ToadextInitializedEvent implements IEvent {
}

/*
 * Dispatches each reactive event to the matching ReactiveService queue method by event type, after
 * wrapping the event's optional values in a Values object. Feature enter and exit events are
 * paired through a static map from component unique id to the UUID the service returns on enter,
 * so an exit is queued only after a recorded enter from any handler instance.
 */
package com.raldaro.toad.reactive.handler;

import com.raldaro.reactive.api.IValues;
import com.raldaro.reactive.impl.Values;
import com.raldaro.toad.event.IEvent;
import com.raldaro.toad.event.broker.IEventVisitor;
import com.raldaro.toad.event.specific.reactive.IReactiveEvent;
import com.raldaro.toad.reactive.ReactiveService;
import com.raldaro.toad.util.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Passes Reactive events on to the Reactive Service
 */
public class ReactiveEventHandler implements IEventVisitor {
	private final ReactiveService reactiveService;
	
	/**
	 * Shared by every handler instance; an entry lasts from a successful enter until the first
	 * exit for the same component id, and a later enter with the same id replaces the earlier
	 * UUID.
	 */
	private static final Map<Object, UUID> EVENT_UUID_MAP = new HashMap<Object, UUID>();
	
	public ReactiveEventHandler( ReactiveService reactiveService ) {
		this.reactiveService = reactiveService;
	}
		
	/**
	 * Branches off a reactive event based on its type
	 */
	public void visit( IEvent event ) {
		// The cast assumes only reactive events are routed to this visitor; any other IEvent
		// throws ClassCastException here.
		IReactiveEvent reactiveEvent = ( IReactiveEvent )event;
		IValues values = new Values( reactiveEvent.getOptionalValues() );
		switch( reactiveEvent.getEventType()) {
		case CLICK_STREAM:
			reactiveService.queueClickStreamEvent( reactiveEvent.getEventText(), values );
			break;
		case CUSTOM:
			reactiveService.queueFeatureEvent( reactiveEvent.getEventText(), values );
			break;
		case ERROR:
			reactiveService.queueException( reactiveEvent.getEventText(), values, sendEnvInfo( reactiveEvent ));
			break;
		case FEATURE_ENTER:
			queueFeatureEnterEvent( reactiveEvent, values );
			break;
		case FEATURE_EXIT:
			queueFeatureExitEvent( reactiveEvent, values );	
			break;
		case LICENSE:
			reactiveService.queueLicenseEvent( values );
			break;
		case TARGET_SYSTEM_PROFILE:
			queueTargetSystemProfileEvent( reactiveEvent );
			break;
		default:
			Logger.getLogger( ReactiveEventHandler.class )
				.error( "Unhandled reactive event type: " + reactiveEvent.getEventType().name());
		}	
	}
	
	/**
	 * Queues a Feature Enter event and records its UUID to be matched with an Exit event later
	 * @param reactiveEvent
	 * @param values
	 */
	private void queueFeatureEnterEvent( IReactiveEvent reactiveEvent, IValues values ) {
		UUID eventUuid = reactiveService.queueFeatureEnterEvent( reactiveEvent.getEventText(), values );
		// Nothing is recorded when the service returns no UUID or the event has no component id,
		// so the matching exit is only logged at debug level.
		if( eventUuid != null && reactiveEvent.getComponentUniqueId() != null ) {
			EVENT_UUID_MAP.put( reactiveEvent.getComponentUniqueId(), eventUuid );
		}
	}
	
	private void queueFeatureExitEvent( IReactiveEvent reactiveEvent, IValues values ) {
		UUID eventUUID = EVENT_UUID_MAP.get( reactiveEvent.getComponentUniqueId() );
		if( eventUUID != null ) {
			reactiveService.queueFeatureExitEvent( eventUUID, reactiveEvent.getEventText(), values );
			// Removing the entry means a second exit for the same component finds nothing and is
			// logged instead of queued.
			EVENT_UUID_MAP.remove( reactiveEvent.getComponentUniqueId() );
		} else {
			Logger.getLogger( getClass())
				.debug( String.format( "No value for event \"%s\" of key: %s", 
					reactiveEvent.getEventText(), reactiveEvent.getComponentUniqueId()));
		}
	}
	
	private boolean sendEnvInfo( IReactiveEvent reactiveEvent ) {
		// Environment info is sent when either option key holds the string "true"; absent keys or
		// any other value give false.
		return Boolean.TRUE.toString().equals( reactiveEvent.getOptionalValues().get( "ExceptionSendEnvInfo" )) ||
			Boolean.TRUE.toString().equals( reactiveEvent.getOptionalValues().get( "UnexpectedTermination.SendEnvInfo" ));
	}
	
	private void queueTargetSystemProfileEvent( IReactiveEvent reactiveEvent ) {
		// Missing keys are passed on to the service as null.
		String targetSystemTypeName = ( String )reactiveEvent.getOptionalValues().get( "TargetSystemProfileEvent.SystemTypeName" );
		String targetSystemName     = ( String )reactiveEvent.getOptionalValues().get( "TargetSystemProfileEvent.SystemName" );
		String targetSystemVersion  = ( String )reactiveEvent.getOptionalValues().get( "TargetSystemProfileEvent.SystemVersion" );
		reactiveService.queueTargetSystemProfileEvent( targetSystemTypeName, targetSystemName, targetSystemVersion );
	}
}

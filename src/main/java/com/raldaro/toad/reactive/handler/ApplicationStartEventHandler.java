/*
 * Reports application start-up time: on every visit, whatever the event, it queues a performance
 * metric equal to the milliseconds elapsed since the start time given at construction.
 */
package com.raldaro.toad.reactive.handler;

import com.raldaro.toad.event.IEvent;
import com.raldaro.toad.event.broker.IEventVisitor;
import com.raldaro.toad.reactive.ReactiveService;

public class ApplicationStartEventHandler implements IEventVisitor {
	private final ReactiveService reactiveService;
	private final long startTime;
	
	public ApplicationStartEventHandler(ReactiveService reactiveService, long startTime) {
		this.reactiveService = reactiveService;
		this.startTime = startTime;
	}
	
	public void visit( IEvent event ) {
		reactiveService.queuePerformanceEvent( 
			"Application.AppStartTime", 
			String.valueOf( System.currentTimeMillis() - startTime ));
	}
}

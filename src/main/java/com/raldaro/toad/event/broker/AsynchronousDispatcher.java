package com.raldaro.toad.event.broker;

import com.raldaro.toad.event.IEvent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hands events to its visitor on one background thread, in the order they were dispatched. The
 * thread ends once idle, so it keeps the JVM only until the events dispatched so far are visited.
 */
public class AsynchronousDispatcher {
	private final IEventVisitor visitor;
	/**
	 * One thread with an unbounded queue keeps events in dispatch order and never rejects one.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public AsynchronousDispatcher(IEventVisitor visitor) {
		this.visitor = visitor;
		// Without this the idle thread would never end and, being non-daemon, would keep the JVM
		// from exiting.
		executor.allowCoreThreadTimeOut(true);
	}

	public void dispatch(final IEvent event) {
		executor.execute(new Runnable() {
			public void run() {
				// A visitor that throws ends only this task; the executor starts a new thread for
				// later events.
				visitor.visit(event);
			}
		});
	}
}

package com.raldaro.toad.reactive;

import com.raldaro.reactive.api.ISubProductReactiveClient;
import com.raldaro.reactive.api.QueueState;

public class UpdateParticipationRunnable implements Runnable {
	private final boolean isParticipatingNewValue;
	private final ISubProductReactiveClient reactiveClient;
	private final boolean sendReactiveDisabledEvent;

	public UpdateParticipationRunnable(ISubProductReactiveClient reactiveClient, boolean isParticipatingNewValue, boolean sendReactiveDisabledEvent) {
		this.isParticipatingNewValue = isParticipatingNewValue;
		this.reactiveClient = reactiveClient;
		this.sendReactiveDisabledEvent = sendReactiveDisabledEvent;
	}

	@Override
	public void run() {
		// Check if we were opted into reactive but now we're opting out
		if (reactiveClient.getOptInState() && !isParticipatingNewValue) {
			if (sendReactiveDisabledEvent) {
                // Sent while still opted in, since after setOptInState(false) the event would not
                // be sent.
                reactiveClient.featureCustomEvent("Reactive.Disabled");
            }
			reactiveClient.setOptInState(isParticipatingNewValue);
			// The queue is deactivated only after the opt-out takes effect.
			reactiveClient.deactivateTransmitQueue(true);
		} 
		// Check if we were opted out of reactive but now we're opting in
		else if (!reactiveClient.getOptInState() && isParticipatingNewValue) {
			reactiveClient.setOptInState(isParticipatingNewValue);
			// Activated only if offline, to avoid restarting a queue that is already running.
			if (QueueState.Offline == reactiveClient.getQueueState()) {
				reactiveClient.activateTransmitQueue();
			}
		} 
		//was sending and remains sending or was not sending and remains opted out
		else {
			// Opt-in state is unchanged here; this only writes the same value again.
			reactiveClient.setOptInState(isParticipatingNewValue);
		}
	}
}

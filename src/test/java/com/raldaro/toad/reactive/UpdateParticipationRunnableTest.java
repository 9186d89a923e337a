/*
 * Checks that opting out on a live client sends Reactive.Disabled before taking the queue offline,
 * and that opting in again brings the queue back online.
 */
package com.raldaro.toad.reactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.reactive.api.ISubProductReactiveClient;
import com.raldaro.reactive.api.QueueState;
import com.raldaro.reactive.impl.ReactiveTelemetry;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class UpdateParticipationRunnableTest {
	static {
		// Own user.home, so the transmitted log starts empty, which the count of one line needs.
		Transmitted.useNewHome("participation");
	}

	@Test
	void optingOutSendsReactiveDisabledFirstAndOptingInActivatesTheQueue() throws Exception {
		ISubProductReactiveClient client = ReactiveTelemetry.getClient(UUID.randomUUID(), UUID.randomUUID(), "1.0.0", "Free MySQL, Free PostgreSQL");
		client.setOptInState(true);
		client.activateTransmitQueue();

		// After opting out, only Reactive.Disabled is transmitted; the feature event that follows
		// is refused because the client is no longer opted in.
		new UpdateParticipationRunnable(client, false, true).run();
		client.featureCustomEvent("After Opt Out");
		assertFalse(client.getOptInState());
		assertEquals(QueueState.Offline, client.getQueueState());
		assertEquals(1, Transmitted.lines().size());
		Transmitted.await(0, "kind=Feature", "name=Reactive.Disabled");

		new UpdateParticipationRunnable(client, true, true).run();
		assertTrue(client.getOptInState());
		assertEquals(QueueState.Online, client.getQueueState());
	}
}

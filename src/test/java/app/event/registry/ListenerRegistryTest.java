/*
 * Subscribes a collecting listener, publishes an event, closes the subscription and publishes
 * again. The list holding that event exactly once shows that closing the returned ScopedResource
 * stops further delivery.
 */
package app.event.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.event.ban.AccountBannedEvent;
import app.event.core.AccountEvent;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import resource.ScopedResource;

class ListenerRegistryTest {

  @Test
  void subscriberGetsEventsUntilItsSubscriptionIsClosed() {
    ListenerRegistry registry = new ListenerRegistry();
    List<AccountEvent> seen = new ArrayList<>();
    ScopedResource subscription = registry.subscribe(seen::add);
    AccountEvent event = new AccountBannedEvent(UUID.randomUUID(), UUID.randomUUID(), Instant.EPOCH, "x");
    registry.publish(event);
    subscription.close();
    registry.publish(event);
    assertEquals(List.of(event), seen);
  }
}

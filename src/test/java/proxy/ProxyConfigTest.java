/*
 * Checks that ProxyConfig rejects a zero or negative timeout with IllegalArgumentException.
 */
package proxy;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import limbo.LimboMode;
import org.junit.jupiter.api.Test;

class ProxyConfigTest {

  @Test
  void refusesZeroOrNegativeTimeout() {
    // Covers both zero itself and one second below it.
    for (Duration timeout : new Duration[] {Duration.ZERO, Duration.ofSeconds(-1)}) {
      assertThrows(IllegalArgumentException.class,
          () -> new ProxyConfig(true, LimboMode.NATIVE, "a", "b", timeout, true));
    }
  }
}

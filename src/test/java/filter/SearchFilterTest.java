/*
 * Exercises three filters against Item. MaxAgeFilter judges how old the date is. ElementMatcher
 * and TextMatcher check whether a pattern occurs in any element or text, ignoring case.
 */
package filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.age.MaxAgeFilter;
import cache2.Item;
import filter.text.TextMatcher;
import java.util.Date;
import model.Element;
import org.junit.jupiter.api.Test;

class SearchFilterTest {

  /**
   * An Element that carries only a text and prints it.
   */
  record Named(String text) implements Element {
    @Override
    public String toString() {
      return text;
    }
  }

  @Test
  void maxAgeAcceptsOnlyDatesWithinTheAge() {
    Item item = new Item(1, 1);
    MaxAgeFilter hour = new MaxAgeFilter(3600);
    // One minute old is within the 3600-second age; two hours (7,200,000 ms) is past it.
    item.date = new Date(System.currentTimeMillis() - 60_000);
    assertTrue(hour.accepts(item));
    item.date = new Date(System.currentTimeMillis() - 7_200_000);
    assertFalse(hour.accepts(item));
    // A missing date is refused rather than treated as recent.
    item.date = null;
    assertFalse(hour.accepts(item));
    // Filters with the same age compare equal.
    assertEquals(new MaxAgeFilter(3600), hour);
  }

  @Test
  void elementMatcherLooksForThePatternInAnyElement() {
    Item item = new Item(1, 1);
    ElementMatcher matcher = new ElementMatcher("alice");
    // The pattern matches only the second element, which starts with a capital letter, so matching
    // ignores case.
    item.elements = new Element[] {new Named("bob@example.org"), new Named("Alice@example.org")};
    assertTrue(matcher.matchesAny(item));
    item.elements = new Element[] {new Named("bob@example.org")};
    assertFalse(matcher.matchesAny(item));
    // A null element array counts as no match rather than an error.
    item.elements = null;
    assertFalse(matcher.matchesAny(item));
    // Matchers with different patterns are unequal.
    assertNotEquals(matcher, new ElementMatcher("bob"));
  }

  @Test
  void textMatcherLooksForThePatternInAnyText() {
    Item item = new Item(1, 1);
    TextMatcher matcher = new TextMatcher("urgent");
    // A case-insensitive substring hit in the second text is enough.
    item.texts = new String[] {"normal", "Very URGENT"};
    assertTrue(matcher.matchesAny(item));
    item.texts = new String[] {"normal"};
    assertFalse(matcher.matchesAny(item));
  }
}

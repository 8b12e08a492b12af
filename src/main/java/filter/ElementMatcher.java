/*
 * Checks whether any element read from a DateSource passes the inherited matches test, and treats
 * a feed that throws or returns null as no match.
 */
package filter;

import model.Element;

import source.DateSource;

import matching.ElementMatcherBase;

public final class ElementMatcher extends ElementMatcherBase {

	private static final long serialVersionUID = 5801127523826772788L;

	private static int startTime = (int) System.nanoTime();

	public ElementMatcher(String typeString) {
		super(typeString);
	}

	@Override
	public boolean matchesAny(final DateSource nodeFeed) {
		final Element[] aElement;
		try {
			aElement = nodeFeed.getElements();
		} catch (final Exception e) {
			return false;
		}
		if (aElement == null) {
			return false;
		}
		// Returns at the first matching element, so later elements are never tested.
		for (int i = 0; i < aElement.length; i++) {
			if (super.matches(aElement[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Equality also requires the other object to be an ElementMatcher.
		if (!(o instanceof ElementMatcher)) {
			return false;
		}
		return super.equals(o);
	}

}

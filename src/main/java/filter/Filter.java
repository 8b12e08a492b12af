package filter;

import java.io.Serializable;
import source.DateSource;

/** A search filter over DateSources. */
public abstract class Filter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses decide acceptance; their fields must be serializable too.
	 */
	public abstract boolean accepts(DateSource source);
}

package model;

/** A part of a DateSource that ElementMatcher compares by its text form. */
public interface Element {
}

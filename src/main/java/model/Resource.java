package model;

/** Something a ResourceLoader makes. */
public interface Resource {
}

package com.ixsano.geogadtours;

/**
 * A point of the AR overlay that a tap can select.
 */
public interface Touchable {
}

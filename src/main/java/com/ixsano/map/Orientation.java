/*
 * Six device poses: flat, landscape and portrait, each either regular or upside down.
 */
package com.ixsano.map;

public enum Orientation
{
    FLAT_REGULAR,
    FLAT_UPSIDEDOWN,
    LANDSCAPE_REGULAR,
    LANDSCAPE_UPSIDEDOWN,
    PORTRAIT_REGULAR,
    PORTRAIT_UPSIDEDOWN;
}

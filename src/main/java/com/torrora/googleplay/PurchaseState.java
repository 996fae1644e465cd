package com.torrora.googleplay;

/**
 * The different states that an in-app purchase can be in.
 */
 public enum PurchaseState {
    /**
     * Ordinals are the wire values: PURCHASED = 0, CANCELED = 1, REFUNDED = 2.
     */
    PURCHASED, CANCELED, REFUNDED;

    // Converts from an ordinal value in the PurchaseState enum to a
    // PurchaseState object.
    public static PurchaseState fromIndex(int index) {
      PurchaseState[] values = PurchaseState.values();
      // Out-of-range values, e.g. 3 or -1, read as CANCELED.
      if (index < 0 || index >= values.length) {
          return CANCELED;
      }
      return values[index];
    }
  }

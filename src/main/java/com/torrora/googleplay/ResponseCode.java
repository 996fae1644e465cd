package com.torrora.googleplay;

/**
 * Response codes returned by GooglePlay in response to request codes.
 * DO NOT REORDER constants.
 *
 */
 public enum ResponseCode {
    /**
     * Ordinals are the wire values: RESULT_OK = 0 through RESULT_ERROR = 6.
     */
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, 
    RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, 
    RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    // Converts from an ordinal value in the error code enum to a ResponseCode
    // object.
    public static ResponseCode fromIndex(int index) {
      ResponseCode[] values = ResponseCode.values();
      // Out-of-range codes, e.g. 7 or -1, read as RESULT_ERROR.
      if (index < 0 || index >= values.length) {
          return RESULT_ERROR;
      }
      return values[index];
    }
}

/*
 * Result codes for a processing attempt, with a lookup that turns an integer code into one of
 * them.
 */
package com.telnolia.nfse.impl.model;

public enum ProcessResponse {
            SUCCESS,
            ERROR,
            REJECTION,
            DUPLICATED,
            IN_PROCESSING;

      /**
       * Codes 0 to 4 map to the constants in declaration order; any other value, such as 7 or -1,
       * yields ERROR. A null code fails when the switch unboxes it.
       */
      public static ProcessResponse getFromCode(Integer code) {
            ProcessResponse result = ERROR;
            switch (code) {
            case 0:
                  result = SUCCESS;
                  break;
            case 1:
                  result = ERROR;
                  break;
            case 2:
                  result = REJECTION;
                  break;
            case 3:
                  result = DUPLICATED;
                  break;
            case 4:
                  result = IN_PROCESSING;
                  break;
            default:
                  break;
            }
            return result;
      }

}

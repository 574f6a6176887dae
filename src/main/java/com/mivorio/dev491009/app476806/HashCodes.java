package com.mivorio.dev491009.app476806;

import java.lang.reflect.Array;

/**
 * Utility for calculating hash codes of method arguments.
 */
public final class HashCodes {
  /**
   * Moves a hashcode forward by applying the hash code of a new object.
   *
   * @param hashcode Prior state hash code.
   * @param object   An object to participate in calculating resulting hash
   *                 code. Can be either an object or an array.
   * @return Resulting hash code that incorporates the object supplied.
   */
  public static int combineHash(int hashcode, Object object) {
    int result = 0;

    // A null element only multiplies by 37. Arrays, nested ones included, are flattened element by
    // element, so an empty array leaves the hash unchanged.
    if (object == null) {
      result = (37 * hashcode);
    } else if (object.getClass().isArray()) {
      result = hashcode;
      int length = Array.getLength(object);
      for (int i = 0; i < length; i++) {
        result = combineHash(result, Array.get(object, i));
      }
    } else {
      result = (37 * hashcode) + object.hashCode();
    }
    return result;
  }
}

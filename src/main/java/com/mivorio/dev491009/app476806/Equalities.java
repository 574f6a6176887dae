package com.mivorio.dev491009.app476806;

/**
 * Utility functions for comparing method arguments.
 */
public final class Equalities {
  /**
   * Null-safe comparison: two nulls are equal, otherwise left.equals(right)
   * decides.
   *
   * @param left  First object to compare
   * @param right Second object to compare
   * @return <code>true</code> if both are null or left.equals(right).
   */
  public static boolean areObjectsEqual(Object left, Object right) {
    // A null left never has equals called on it; for a non-null left only left.equals decides, so
    // any asymmetry in equals carries over.
    return left == null ? right == null : left.equals(right);
  }

  /**
   * Compares two long values.
   *
   * @param left  First value to compare
   * @param right Second value to compare
   * @return <code>true</code> if left == right.
   */
  public static boolean areLongsEqual(long left, long right) {
    return left == right;
  }
}

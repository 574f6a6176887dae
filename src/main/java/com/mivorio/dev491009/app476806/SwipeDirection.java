/*
 * Names a swipe as NONE, DOWN or UP; there is no sideways value.
 */
package com.mivorio.dev491009.app476806;

public enum SwipeDirection
{
  NONE, DOWN, UP;

}

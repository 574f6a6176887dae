/*
 * Exposes one shared ConstantsHolder instance, created once when this class is initialized.
 */
package com.mivorio.dev491009.app476806;

final class Defaults
{
  public static final ConstantsHolder DEFAULT = new ConstantsHolder((byte)0);
}

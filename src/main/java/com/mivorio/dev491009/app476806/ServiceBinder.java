package com.mivorio.dev491009.app476806;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Custom <code>android.os.Binder</code> that holds
 * a weak reference to its owner object.
 */
public final class ServiceBinder extends Binder {
  /**
   * The binder does not keep its owner alive; getOwner returns null once the owner is collected.
   */
  private WeakReference ownerRef;
  @SuppressWarnings("FieldCanBeLocal")
  private String label = "LocalBinder";

  public ServiceBinder(Object owner) {
    ownerRef = new WeakReference(owner);
  }

  public final Object getOwner() {
    return ownerRef.get();
  }
}

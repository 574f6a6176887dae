/*
 * Lists three app stores, each tagged with an integer code, and picks one of them through
 * detectStore.
 */
package com.mivorio.dev491009.app476806;

public enum AppStore {
  GOOGLE_PLAY(0),
  AMAZON_APP_STORE(1),
  SAMSUNG_APP_STORE(2);

  private final int code;

  AppStore(int code) {
    this.code = code;
  }

  public static AppStore detectStore() {
    AppStore result = null;
    // GOOGLE_PLAY has code 0, so this first check selects it and the later checks are skipped
    // because result is no longer null.
    if (result == null && GOOGLE_PLAY.code == 0) {
      result = GOOGLE_PLAY;
    }
    if (result == null && AMAZON_APP_STORE.code == 0) {
      result = AMAZON_APP_STORE;
    }
    if (result == null && SAMSUNG_APP_STORE.code == 0) {
      result = SAMSUNG_APP_STORE;
    }
    return result == null ? GOOGLE_PLAY : result;
  }
}

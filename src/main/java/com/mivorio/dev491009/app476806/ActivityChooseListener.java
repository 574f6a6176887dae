package com.mivorio.dev491009.app476806;

/**
 * Asked by ActivityChooserModel before a chosen activity is started.
 */
interface ActivityChooseListener {

    /**
     * Returns true when the choice is handled here; the model then starts nothing and records no
     * history.
     */
    boolean onChooseActivity();
}

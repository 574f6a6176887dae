/*
 * Each run calls reset and then update on holder.target, in that order, reading the target at run
 * time.
 */
package com.mivorio.dev491009.app476806;

final class Radio102506RefreshRunnable implements Runnable {
    final RadioHolder holder;

    Radio102506RefreshRunnable(RadioHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.target.reset();
        holder.target.update();
    }
}

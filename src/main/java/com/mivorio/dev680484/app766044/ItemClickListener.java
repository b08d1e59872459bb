package com.mivorio.dev680484.app766044;

/**
 * Told which grid position was tapped.
 */
public interface ItemClickListener {
    /**
     * Positions count from zero: a tap on the third cell passes 2.
     */
    void onItemClick(int position);
}

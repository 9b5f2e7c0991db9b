package com.evbenor.alchyx.menu;

/**
 * A menu that holds a row of upgrade slots.
 */
public interface UpgradeMenu {
    /** Inclusive index of the first upgrade slot in the menu. */
    int upgradeStart();

    /** Exclusive index of the last upgrade slot in the menu. */
    int upgradeEnd();

    /**
     * Number of upgrade slots; zero when start and end are equal.
     */
    default int upgradeSlotCount() {
        return upgradeEnd() - upgradeStart();
    }
}

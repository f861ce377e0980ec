package com.ixravik.map;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host device's storage under Robolectric: 1 GB free wherever nothing else was registered
 * (Robolectric's own StatFs reports none, which MapApplication takes for a full device and then
 * skips its start-up). Set for every test in robolectric.properties.
 */
@Implements(StatFs.class)
public class ShadowDeviceStatFs extends ShadowStatFs {

    private static final int FREE_BLOCKS = 256 * 1024;

    @Implementation
    protected int getAvailableBlocks() {
        int blocks = super.getAvailableBlocks();
        return blocks > 0 ? blocks : FREE_BLOCKS;
    }
}

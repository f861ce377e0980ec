// Stand-in for the albetor tunnel service (outside native code): connection types.
package com.albetor.android.matoid.service.mtunnel;

public enum ConnectionType {
    NONE, TYPE_1, TYPE_2, TYPE_3, TYPE_4
}

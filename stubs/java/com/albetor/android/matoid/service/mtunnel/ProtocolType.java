// Stand-in for the albetor tunnel service (outside native code): rule protocol types.
package com.albetor.android.matoid.service.mtunnel;

public enum ProtocolType {
    DEFAULT, TYPE_1, TYPE_2, TYPE_3
}

// Stand-in for the albetor tunnel service (outside native code): rule access types.
package com.albetor.android.matoid.service.mtunnel;

public enum AccessType {
    DEFAULT, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7
}

// Stand-in for the albetor tunnel service (outside native code): tunnel modes.
package com.albetor.android.matoid.service.mtunnel;

public enum TunnelMode {
    DEFAULT
}

package com.qualelin.api.maps.model;

import android.os.RemoteException;

/**
 * Unchecked wrapper of a RemoteException.
 */
public class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}

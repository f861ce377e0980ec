/*
 * Message payload pairing a listener with the error handed to it on failure.
 */
package com.qualelin.trace.net;

class CallbackHolder{

    ResultListener listener;
    NetException error;
}

package com.qualelin.streetview.storage;

import com.qualelin.streetview.net.ClientConfig;

import java.util.List;

/**
 * A log sender: its name and priority, the sender it writes through, how it serializes a batch
 * and how it signs it.
 */
abstract class LogSenderBase {
    protected abstract String getName();

    protected abstract int getPriority();

    protected abstract LogSender createSender(LogStorage logStore);

    protected abstract String serialize(List<ClientConfig> events);

    protected abstract String signPayload(String payload);
}

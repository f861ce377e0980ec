/*
 * A LogSenderBase named "c" with priority 0, whose sender stores data in LogStorage through
 * saveKeyed instead of sending it itself. createSender builds one Uploader on its first call and
 * reuses it afterwards, so it keeps the storage passed that first time.
 */
package com.qualelin.streetview.storage;

import com.qualelin.streetview.net.ClientConfig;

import java.util.Date;
import java.util.List;

class SignedLogSender extends LogSenderBase
{
  private SignedLogSender.Uploader sender = null;

  protected String getName()
  {
    return "c";
  }

  protected int getPriority()
  {
    return 0;
  }

  protected LogSender createSender(LogStorage logStore)
  {
    try {
      if (this.sender == null) {
        this.sender = new SignedLogSender.Uploader(logStore);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return this.sender;
  }

  protected String serialize(List<ClientConfig> events)
  {
    return null;
  }

  /**
   * Hashes the payload joined with the current time as formatted by TimeUtil, so the result
   * depends on when this is called.
   */
  protected String signPayload(String payload)
  {
    return HashUtil.hash(payload + TimeUtil.format(new Date().getTime()));
  }

  class Uploader
    implements LogSender
  {
    private LogStorage config = null;

    Uploader(LogStorage storage) {
      this.config = storage;
    }

    public void send(String data)
    {
      try {
        this.config.saveKeyed(data, SignedLogSender.this.getPriority());
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }
}

/*
 * A public LogSink bound to table "b"; getTable is its only override.
 */
package com.qualelin.streetview.storage;

public class EventLogSink extends LogSink
{
  public String getTable()
  {
    return "b";
  }
}

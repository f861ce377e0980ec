/*
 * A LogSink bound to table "d", visible only within this package.
 */
package com.qualelin.streetview.storage;

class ErrorLogSink extends LogSink
{
  public String getTable()
  {
    return "d";
  }
}

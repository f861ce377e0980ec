/*
 * Plain holder for three flags, dirty, synced and pending, that UpdateLogMapper stores as one row;
 * all of them default to false.
 */
package com.qualelin.streetview.storage;

public class UpdateLog
{
  private boolean dirty;
  private boolean pending;
  private boolean synced;

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public boolean getDirty() {
    return this.dirty;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public boolean getSynced() {
    return this.synced;
  }
  public void setPending(boolean pending) {
    this.pending = pending;
  }

  public boolean getPending() {
    return this.pending;
  }
}

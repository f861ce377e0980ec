// Stand-in for the native navigation engine's track point struct (IFrameForTBT.updateTrack).
package com.qualelin.tbt;

public class TrackPoint {
}

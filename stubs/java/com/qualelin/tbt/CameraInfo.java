// Stand-in for the native navigation engine's camera struct (IFrameForTBT.updateCameraInfo).
package com.qualelin.tbt;

public class CameraInfo {
}

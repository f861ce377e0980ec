/*
 * Empty base type; PositionInfo extends it, so instances fit the StationInfoEx label lists.
 */
package com.qualelin.streetview.moudle;

public class BaseInfo {
}

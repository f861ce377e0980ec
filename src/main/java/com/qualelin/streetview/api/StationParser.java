/*
 * Turns station JSON text into StationInfoEx objects. parseStation reads one object, and
 * parseStationList reads an array, applying the same field-by-field mapping to each element. Each
 * listed top-level field is copied only when present, while most keys inside the nested junction,
 * range and camera entries must be present. Both methods return null for null or empty input, and
 * they wrap any JSONException in a StreetViewException after printing its stack trace.
 */
package com.qualelin.streetview.api;

import com.qualelin.streetview.exception.StreetViewException;
import com.qualelin.streetview.moudle.Camera2;
import com.qualelin.streetview.moudle.PositionInfo;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so one instance can serve any number of calls.
 */
public class StationParser {

    /**
     * 解析单站点数据
     */
    public StationInfoEx parseStation(String json) throws StreetViewException {

        // Null or empty text yields null, not an empty StationInfoEx, so callers must null-check
        // the result before reading fields.
        if (json == null || json.equals("")) {
            return null;
        }
        // The result is created before parsing so that the error branch below can return it with
        // only the tag filled in.
        StationInfoEx panoinfo = new StationInfoEx();
        try {
            // Text that is not a JSON object throws JSONException here and surfaces as
            // StreetViewException from the catch at the bottom.
            JSONObject jObject = new JSONObject(json);
            //判断有没有“message”字段，如果有，则请求结果返回异常
            if (jObject.has("message")) {
                //返回错误信息
                String ErrorMessage = jObject.getString("message");
                panoinfo.setTag(ErrorMessage);
                // Returns early: no other field is read when message is present, so the tag is the
                // only thing set on this result.
                return panoinfo;
            }
            if (jObject.has("Address")) {
                panoinfo.setAddress(jObject.getString("Address"));
            }
            if (jObject.has("LonLatShape")) {
                JSONObject LonLatShape_Object = jObject.getJSONObject("LonLatShape");
                // X feeds both lon and x, and Y feeds both lat and y, so after this block the two
                // coordinate pairs hold the same numbers.
                panoinfo.setLon(LonLatShape_Object.getDouble("X"));
                panoinfo.setLat(LonLatShape_Object.getDouble("Y"));
                panoinfo.setX(LonLatShape_Object.getDouble("X"));
                panoinfo.setY(LonLatShape_Object.getDouble("Y"));
            }
            if (jObject.has("CityCode")) {
                panoinfo.setCityCode(jObject.getString("CityCode"));
            }
            if (jObject.has("SegmentGuid")) {
                panoinfo.setSegmentGuid(jObject.getString("SegmentGuid"));
            }
            if (jObject.has("StationID")) {
                panoinfo.setStationId(jObject.getString("StationID"));
            }
            if (jObject.has("H")) {
                panoinfo.setHeight(jObject.getDouble("H"));
            }
            if (jObject.has("Yaw")) {
                panoinfo.setYaw(jObject.getDouble("Yaw"));
            }
            if (jObject.has("Pitch")) {
                panoinfo.setPitch(jObject.getDouble("Pitch"));
            }
            if (jObject.has("Roll")) {
                panoinfo.setRoll(jObject.getDouble("Roll"));
            }

            if (jObject.has("Previous")) {
                String stationIdPre = jObject.getString("Previous");
                // The literal text null and the empty string both become a real null, so a missing
                // neighbour is stored as null rather than as the string "null".
                stationIdPre = stationIdPre.equals("null") ? null : (stationIdPre.equals("") ? null : stationIdPre);
                panoinfo.setStationIdPre(stationIdPre);
            }
            if (jObject.has("Next")) {
                String stationIdNext = jObject.getString("Next");
                stationIdNext = stationIdNext.equals("null") ? null : (stationIdNext.equals("") ? null : stationIdNext);
                panoinfo.setStationIdNext(stationIdNext);
            }
            if (jObject.has("DataType")) {
                String strDataType = jObject.getString("DataType");
                // Letters map to codes B=2, C=3, D=4, E=5, F=6, G=7, and any other value, A or
                // lower case included, gives 0. For example, "E" becomes 5 while "e" becomes 0.
                // The raw letter is kept as well through setDataTypeCode.
                int dataType = strDataType.equals("B") ? 2 : (strDataType.equals("C") ? 3 : (strDataType.equals("D") ? 4 : (strDataType.equals("E") ? 5 : (strDataType.equals("F") ? 6 : (strDataType.equals("G") ? 7 : 0)))));
                panoinfo.setDataTypeCode(strDataType);
                panoinfo.setDataType(dataType);
            }
            if (jObject.has("JunctionItems")) {
                String strJunctionItems = jObject.getString("JunctionItems");
                // The raw text is stored before any array parsing, whether or not it later reads
                // as an array.
                panoinfo.setJunctionItemsString(strJunctionItems);
                List<StreetPoint> mjunctions = new ArrayList<StreetPoint>();
                // The text null gives an empty junction list through the else branch; anything
                // else is read again as an array.
                if (strJunctionItems != null && !strJunctionItems.equals("null")) {
                    JSONArray array = null;
                    try {
                        // A value that cannot be read as an array is only printed. array then
                        // stays null, setJunctions is never called, and the junction list keeps
                        // whatever StationInfoEx holds by default.
                        array = jObject.getJSONArray("JunctionItems");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            StreetPoint mp = new StreetPoint();

                            // StationID is stored as the point's image URL, and RoadName as its
                            // label.
                            String stationId = object2.getString("StationID");
                            mp.setImageUrl(stationId);
                            String strYaw = object2.getString("Yaw");
                            double dYaw = Double.parseDouble(strYaw);
                            mp.setYaw(dYaw);
                            String roadName = object2.getString("RoadName");
                            mp.setLabel(roadName);
                            // Here Angle is required and parsed as an int level. A missing key
                            // throws JSONException; a non-integer value throws
                            // NumberFormatException, which the catch below does not handle and so
                            // reaches the caller.
                            String strAngle = object2.getString("Angle");
                            int level = Integer.parseInt(strAngle);
                            mp.setLevel(level);

                            // B goes to lat and L goes to lon. Both arrive as strings and are
                            // parsed with Double.parseDouble.
                            String strFootX = object2.getString("B");
                            double footX = Double.parseDouble(strFootX);
                            mp.setLat(footX);

                            String strFootY = object2.getString("L");
                            double footY = Double.parseDouble(strFootY);
                            mp.setLon(footY);
                            mjunctions.add(mp);
                        }
                        panoinfo.setJunctions(mjunctions);
                    }
                } else {

                    panoinfo.setJunctions(mjunctions);
                }
            }

            if (jObject.has("range")) {
                // Each range element must hold an obj array. Its entries are appended in order to
                // one flat list, so ranges with 2 and 3 objects give 5 PositionInfo items, with no
                // marker of which range each came from.
                JSONArray rgArray = jObject.getJSONArray("range");
                if (rgArray != null) {
                    int rangeTotal = rgArray.length(); // rangeArray的总个数
                    ArrayList<PositionInfo> mPositionInfoLists = new ArrayList<PositionInfo>();
                    for (int i = 0; i < rangeTotal; i++) {
                        JSONArray objArray = rgArray.getJSONObject(i).getJSONArray("obj");
                        int objTotal = objArray.length(); // objArray的总个数
                        ArrayList<PositionInfo> mPositionInfoList = new ArrayList<PositionInfo>();
                        for (int j = 0; j < objTotal; j++) {
                            JSONObject objJsonObject = objArray.getJSONObject(j);
                            PositionInfo mPositionInfo = new PositionInfo();
                            // id becomes the label; x, y and z must all be present and numeric.
                            mPositionInfo.setLabel(objJsonObject.getString("id"));
                            mPositionInfo.setX(objJsonObject.getDouble("x"));
                            mPositionInfo.setY(objJsonObject.getDouble("y"));
                            mPositionInfo.setZ(objJsonObject.getDouble("z"));

                            mPositionInfoList.add(mPositionInfo);
                        }
                        mPositionInfoLists.addAll(mPositionInfoList);
                    }
                    panoinfo.setLabelLists(mPositionInfoLists);
                }
            }
            if (jObject.has("Camera")) {
                JSONArray ccArray = jObject.getJSONArray("Camera");
                if (ccArray != null) {
                    List<Camera2> mCamera2List = new ArrayList<Camera2>();
                    int count = ccArray.length(); // ccArray的总个数
                    for (int i = 0; i < count; i++) {
                        JSONObject ccJsonObject = ccArray.getJSONObject(i);
                        Camera2 mCamera2 = new Camera2();
                        // Width and Height arrive as strings and go through Integer.parseInt, so
                        // "1392" works but "1392.0" throws NumberFormatException. Yaw is parsed as
                        // a double.
                        mCamera2.setCameraNo(ccJsonObject.getString("CameraNo"));

                        String w = ccJsonObject.getString("Width");
                        mCamera2.setWidth(Integer.parseInt(w));

                        String h = ccJsonObject.getString("Height");
                        mCamera2.setHeight(Integer.parseInt(h));

                        String yaw = ccJsonObject.getString("Yaw");
                        mCamera2.setYaw(Double.parseDouble(yaw));

                        mCamera2List.add(mCamera2);
                    }
                    panoinfo.setCameras(mCamera2List);
                }
            }


        } catch (JSONException e1) {
            // The thrown StreetViewException carries only a fixed message; the JSONException
            // itself is printed and not attached.
            e1.printStackTrace();
            throw new StreetViewException(
                    "JSON解析失败");
        }

        // Reached only when no message field was present. Fields absent from the JSON keep
        // StationInfoEx defaults.
        return panoinfo;
    }


    /**
     * 解析多站点数据
     */
    public List<StationInfoEx> parseStationList(String json) throws StreetViewException {
        // Null or empty text gives null, while an empty JSON array gives an empty list.
        if (json == null || json.equals("")) {
            return null;
        }
        List<StationInfoEx> staInfoList = new ArrayList<StationInfoEx>();
        try {
            // Text that is not a JSON array throws JSONException here and comes back as
            // StreetViewException.
            JSONArray jArray = new JSONArray(json);

            // Each element is read like parseStation, with one difference: there is no "message"
            // check.
            for (int k = 0; k < jArray.length(); k++) {
                // Any element that is not a JSON object aborts the whole call with JSONException,
                // and no partial list is returned.
                JSONObject jObject = jArray.getJSONObject(k);
                StationInfoEx panoinfo = new StationInfoEx();

                if (jObject.has("Address")) {
                    panoinfo.setAddress(jObject.getString("Address"));
                }
                if (jObject.has("LonLatShape")) {
                    JSONObject LonLatShape_Object = jObject
                            .getJSONObject("LonLatShape");
                    panoinfo.setLon(LonLatShape_Object.getDouble("X"));
                    panoinfo.setLat(LonLatShape_Object.getDouble("Y"));
                    panoinfo.setX(LonLatShape_Object.getDouble("X"));
                    panoinfo.setY(LonLatShape_Object.getDouble("Y"));
                }
                if (jObject.has("CityCode")) {
                    panoinfo.setCityCode(jObject.getString("CityCode"));
                }
                if (jObject.has("SegmentGuid")) {
                    panoinfo.setSegmentGuid(jObject.getString("SegmentGuid"));
                }
                if (jObject.has("StationID")) {
                    panoinfo.setStationId(jObject.getString("StationID"));
                }
                if (jObject.has("H")) {
                    panoinfo.setHeight(jObject.getDouble("H"));
                }
                if (jObject.has("Yaw")) {
                    panoinfo.setYaw(jObject.getDouble("Yaw"));
                }
                if (jObject.has("Pitch")) {
                    panoinfo.setPitch(jObject.getDouble("Pitch"));
                }
                if (jObject.has("Roll")) {
                    panoinfo.setRoll(jObject.getDouble("Roll"));
                }

                if (jObject.has("Previous")) {
                    String stationIdPre = jObject.getString("Previous");
                    stationIdPre = stationIdPre.equals("null") ? null : (stationIdPre.equals("") ? null : stationIdPre);
                    panoinfo.setStationIdPre(stationIdPre);
                }
                if (jObject.has("Next")) {
                    String stationIdNext = jObject.getString("Next");
                    stationIdNext = stationIdNext.equals("null") ? null : (stationIdNext.equals("") ? null : stationIdNext);
                    panoinfo.setStationIdNext(stationIdNext);
                }
                if (jObject.has("DataType")) {
                    String strDataType = jObject.getString("DataType");
                    int dataType = strDataType.equals("B") ? 2 : (strDataType.equals("C") ? 3 : (strDataType.equals("D") ? 4 : (strDataType.equals("E") ? 5 : (strDataType.equals("F") ? 6 : (strDataType.equals("G") ? 7 : 0)))));
                    panoinfo.setDataTypeCode(strDataType);
                    panoinfo.setDataType(dataType);
                }
                if (jObject.has("JunctionItems")) {
                    String strJunctionItems = jObject.getString("JunctionItems");
                    panoinfo.setJunctionItemsString(strJunctionItems);
                    List<StreetPoint> mjunctions = new ArrayList<StreetPoint>();
                    if (strJunctionItems != null && !strJunctionItems.equals("null")) {
                        JSONArray array = null;
                        try {
                            array = jObject.getJSONArray("JunctionItems");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object2 = array.getJSONObject(i);
                                StreetPoint mp = new StreetPoint();

                                String stationId = object2.getString("StationID");
                                mp.setImageUrl(stationId);
                                String strYaw = object2.getString("Yaw");
                                double dYaw = Double.parseDouble(strYaw);
                                mp.setYaw(dYaw);
                                String roadName = object2.getString("RoadName");
                                mp.setLabel(roadName);
                                // Unlike parseStation, Angle is optional here; without it the
                                // point keeps StreetPoint's default level.
                                if (object2.has("Angle")) {
                                    String strAngle = object2.getString("Angle");
                                    int level = Integer.parseInt(strAngle);
                                    mp.setLevel(level);
                                }

                                String strFootX = object2.getString("B");
                                double footX = Double.parseDouble(strFootX);
                                mp.setLat(footX);

                                String strFootY = object2.getString("L");
                                double footY = Double.parseDouble(strFootY);
                                mp.setLon(footY);
                                mjunctions.add(mp);
                            }
                            panoinfo.setJunctions(mjunctions);
                        }
                    } else {
                        panoinfo.setJunctions(mjunctions);
                    }
                }

                if (jObject.has("range")) {
                    JSONArray rgArray = jObject.getJSONArray("range");
                    if (rgArray != null) {
                        int rangeTotal = rgArray.length(); // rangeArray的总个数
                        ArrayList<PositionInfo> mPositionInfoLists = new ArrayList<PositionInfo>();
                        for (int i = 0; i < rangeTotal; i++) {
                            JSONArray objArray = rgArray.getJSONObject(i).getJSONArray("obj");
                            int objTotal = objArray.length(); // objArray的总个数
                            ArrayList<PositionInfo> mPositionInfoList = new ArrayList<PositionInfo>();
                            for (int j = 0; j < objTotal; j++) {
                                JSONObject objJsonObject = objArray.getJSONObject(j);
                                PositionInfo mPositionInfo = new PositionInfo();
                                mPositionInfo.setLabel(objJsonObject.getString("id"));
                                mPositionInfo.setX(objJsonObject.getDouble("x"));
                                mPositionInfo.setY(objJsonObject.getDouble("y"));
                                mPositionInfo.setZ(objJsonObject.getDouble("z"));

                                mPositionInfoList.add(mPositionInfo);
                            }
                            mPositionInfoLists.addAll(mPositionInfoList);
                        }
                        panoinfo.setLabelLists(mPositionInfoLists);
                    }
                }
                if (jObject.has("Camera")) {
                    JSONArray ccArray = jObject.getJSONArray("Camera");
                    if (ccArray != null) {
                        List<Camera2> mCamera2List = new ArrayList<Camera2>();
                        int count = ccArray.length(); // ccArray的总个数
                        for (int i = 0; i < count; i++) {
                            JSONObject ccJsonObject = ccArray.getJSONObject(i);
                            Camera2 mCamera2 = new Camera2();
                            mCamera2.setCameraNo(ccJsonObject.getString("CameraNo"));

                            String w = ccJsonObject.getString("Width");
                            mCamera2.setWidth(Integer.parseInt(w));

                            String h = ccJsonObject.getString("Height");
                            mCamera2.setHeight(Integer.parseInt(h));

                            String yaw = ccJsonObject.getString("Yaw");
                            mCamera2.setYaw(Double.parseDouble(yaw));

                            mCamera2List.add(mCamera2);
                        }
                        panoinfo.setCameras(mCamera2List);
                    }
                }
                // Each element is added even if it held none of the known keys, so the output has
                // exactly one entry per array element, in array order.
                staInfoList.add(panoinfo);

            }
        } catch (JSONException e) {
            // As in parseStation, only JSONException is wrapped, and number-format failures from
            // the parse calls above propagate unchanged.
            e.printStackTrace();
            throw new StreetViewException(
                    "JSON解析失败");
        }

        return staInfoList;
    }
}

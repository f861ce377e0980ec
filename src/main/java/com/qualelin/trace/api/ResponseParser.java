/*
 * Turns JSON response text from the tracking service into result objects: error-point reports,
 * plain operation results, track and entity column definitions, entity lists with realtime points,
 * fences, alarm statuses, historical alarms and track points. Each parse method is static and
 * shares no state, and each starts by building a JSONObject from the string. It then reads every
 * field inside its own try block, so a missing or malformed field leaves only that setter uncalled
 * while parsing goes on. Most numeric fields are read as strings and converted with Integer or
 * Double parsing, so a non-numeric value leaves the object's default in place. splitBracketedList
 * serves parseFences by splitting the bracketed monitored-person string.
 */
package com.qualelin.trace.api;

import com.qualelin.trace.core.ReportResult;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.entity.Columns;
import com.qualelin.trace.module.response.entity.CustomField;
import com.qualelin.trace.module.response.entity.Entities;
import com.qualelin.trace.module.response.entity.EntityCloumnResult;
import com.qualelin.trace.module.response.entity.EntityResult;
import com.qualelin.trace.module.response.entity.Location;
import com.qualelin.trace.module.response.entity.RealtimePoint;
import com.qualelin.trace.module.response.entity.TrackColumns;
import com.qualelin.trace.module.response.fence.AlarmResult;
import com.qualelin.trace.module.response.fence.Alarms;
import com.qualelin.trace.module.response.fence.Center;
import com.qualelin.trace.module.response.fence.FenceResult;
import com.qualelin.trace.module.response.fence.Fences;
import com.qualelin.trace.module.response.fence.HisAlarmResult;
import com.qualelin.trace.module.response.fence.MonitoredPerson;
import com.qualelin.trace.module.response.fence.MonitoredPersonAlarms;
import com.qualelin.trace.module.response.fence.Valid_times;
import com.qualelin.trace.module.response.track.Points;
import com.qualelin.trace.module.response.track.TrackCloumnResult;
import com.qualelin.trace.module.response.track.TrackResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Reads total, status and the ids in error_points into a ReportResult. If the text is not a
     * JSON object, the result comes back with nothing set. Otherwise an error-point map is always
     * set, and it is empty when error_points is absent. Array elements that are not objects, or
     * that lack a readable id, are skipped without stopping the loop.
     */
    public static ReportResult parseErrorPoints(String response) {
        ReportResult reportResult = new ReportResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {

        }
        if (jsonObject != null) {
            // The has() check skips absent keys, and the catch ignores a present value that cannot
            // be read as an int, so total keeps its default in both cases.
            if (jsonObject.has("total")) {
                try {
                    reportResult.setTotal(jsonObject.getInt("total"));
                } catch (JSONException e) {
                }
            }
            if (jsonObject.has("status")) {
                try {
                    reportResult.setStatus(jsonObject.getInt("status"));
                } catch (JSONException e) {
                }
            }
            // The map is created before error_points is checked, so a response without that key
            // still gets an empty map rather than none.
            Map<Long, Long> errorPointMap = new HashMap<>();
            if (jsonObject.has("error_points")) {
                JSONArray errorPointArray = null;
                try {
                    errorPointArray = jsonObject.getJSONArray("error_points");
                } catch (JSONException e) {
                }
                if (errorPointArray != null) {
                    for (int i = 0; i < errorPointArray.length(); i++) {
                        JSONObject errorPointJsonObject = null;
                        try {
                            errorPointJsonObject = errorPointArray.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        if (errorPointJsonObject != null) {
                            if (errorPointJsonObject.has("id")) {
                                try {
                                    long id = errorPointJsonObject.getLong("id");
                                    // The id is stored as both key and value, so duplicates
                                    // collapse: for [{"id":5},{"id":5},{"id":7}] the map ends as
                                    // {5=5, 7=7}.
                                    errorPointMap.put(id, id);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                }
            }
            reportResult.setErrorPoints(errorPointMap);
        }
        return reportResult;
    }

    /**
     * Reads success and a semicolon-separated error_list string into a ReportResult. The id of
     * each entry is the text before its first comma. As in parseErrorPoints, text that is not JSON
     * returns a result with nothing set, while valid JSON always gets an error-point map, which
     * may be empty.
     */
    public static ReportResult parseErrorList(String response) {
        ReportResult reportResult = new ReportResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {

        }
        if (jsonObject != null) {
            if (jsonObject.has("success")) {
                try {
                    reportResult.setSuccess(jsonObject.getInt("success"));
                } catch (JSONException e) {
                }
            }
            Map<Long, Long> errorPointMap = new HashMap<>();
            // A single try covers the whole loop. The first entry whose leading field is not a
            // valid long stops parsing, and the ids stored before it stay in the map, which is
            // still set below.
            if (jsonObject.has("error_list")) {
                try {
                    String errorList = jsonObject.getString("error_list");
                    if (errorList != null && errorList.length() > 0) {
                        String[] points = errorList.split(";");
                        if (points != null && points.length > 0) {
                            for (String point : points) {
                                // Example: "12,a;34,b;12,c" splits into three entries whose first
                                // comma fields give 12, 34 and 12, leaving the map {12=12, 34=34}.
                                // A trailing semicolon adds no entry, because String.split drops
                                // trailing empty strings.
                                long id = Long.valueOf(point.split(",")[0]);
                                errorPointMap.put(id, id);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            reportResult.setErrorPoints(errorPointMap);
        }
        return reportResult;
    }

    /**
     * 解析操作返回结果
     */
    public static Result parseResult(String result) {
        // Copies message and status as strings. When the text is not JSON, both setters receive
        // null. When a key is absent, getString throws and that setter is never called, so the
        // field keeps the Result's default.
        Result mResult = new Result();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        return mResult;
    }

    /**
     * 解析轨迹点属性列表数据
     */
    public static TrackCloumnResult parseTrackColumns(String result) {
        // Builds the column list from the columns array. The list is set only when that array
        // exists, so a response without it leaves the column list at its default. Each array
        // element yields one Columns, even an element that is not an object. Each of the six
        // string fields is copied on its own and skipped when absent.
        TrackCloumnResult mTrackCloumnResult = new TrackCloumnResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mTrackCloumnResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mTrackCloumnResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray("columns");
            } catch (JSONException e) {
            }
            List<Columns> mColumnsList = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Columns mColumns = new Columns();
                    JSONObject mJsonObject = null;
                    try {
                        mJsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    if (mJsonObject != null) {
                        try {
                            mColumns.setService_id(mJsonObject.getString("service_id"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setCreate_time(mJsonObject.getString("create_time"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setModify_time(mJsonObject.getString("modify_time"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_key(mJsonObject.getString("column_key"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_desc(mJsonObject.getString("column_desc"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_type(mJsonObject.getString("column_type"));
                        } catch (JSONException e) {
                        }
                    }
                    // Added even when the element was not an object, so the list length and
                    // positions match the array.
                    mColumnsList.add(mColumns);
                }
                mTrackCloumnResult.setColumns(mColumnsList);
            }
        }
        return mTrackCloumnResult;
    }


    /**
     * Reads the same columns shape as parseTrackColumns into an EntityCloumnResult. It uses the
     * same per-field skipping, creates one Columns per array element, and sets the list only when
     * the columns array exists.
     */
    public static EntityCloumnResult parseEntityColumns(String result) {
        EntityCloumnResult mEntityCloumnResult = new EntityCloumnResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mEntityCloumnResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mEntityCloumnResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray("columns");
            } catch (JSONException e) {
            }
            List<Columns> mColumnsList = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Columns mColumns = new Columns();
                    JSONObject mJsonObject = null;
                    try {
                        mJsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    if (mJsonObject != null) {
                        try {
                            mColumns.setService_id(mJsonObject.getString("service_id"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setCreate_time(mJsonObject.getString("create_time"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setModify_time(mJsonObject.getString("modify_time"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_key(mJsonObject.getString("column_key"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_desc(mJsonObject.getString("column_desc"));
                        } catch (JSONException e) {
                        }
                        try {
                            mColumns.setColumn_type(mJsonObject.getString("column_type"));
                        } catch (JSONException e) {
                        }
                    }
                    // Empty Columns objects are kept for elements that are not objects, so indexes
                    // line up with the response array.
                    mColumnsList.add(mColumns);
                }
                mEntityCloumnResult.setColumns(mColumnsList);
            }
        }
        return mEntityCloumnResult;
    }

    /**
     * Reads message, status, total and the entities array into an EntityResult. For each entity it
     * copies the name and times. When realtime_point is an object, it also builds a RealtimePoint
     * holding time, speed, direction, a location list and a trackColumns map. The entities list is
     * set only when the entities array exists, and each array element yields one Entities object
     * in the same position.
     */
    public static EntityResult parseEntities(String result) {
        EntityResult mEntityResult = new EntityResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mEntityResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mEntityResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        try {
            // total is read as a string and converted with Integer.parseInt. A non-numeric value,
            // or the null passed when the text did not parse, throws NumberFormatException, which
            // is caught and leaves total unset.
            mEntityResult.setTotal(Integer.parseInt(jsonObject != null ? jsonObject.getString("total") : null));
        } catch (Exception e) {
        }
        JSONArray entityJsonArray = null;
        try {
            assert jsonObject != null;
            entityJsonArray = jsonObject.getJSONArray("entities");
        } catch (Exception e) {
        }
        // A missing or non-array entities value leaves the array null, so the entities list is
        // never set and keeps its default.
        if (entityJsonArray != null) {
            List<Entities> mEntitiesList = new ArrayList<>();
            for (int i = 0; i < entityJsonArray.length(); i++) {
                Entities mEntities = new Entities();
                JSONObject mEntitiesJsonObject = null;
                try {
                    mEntitiesJsonObject = entityJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                if (mEntitiesJsonObject != null) {
                    try {
                        mEntities.setCreate_time(mEntitiesJsonObject.getString("create_time"));
                    } catch (Exception e) {
                    }
                    try {
                        mEntities.setModify_time(mEntitiesJsonObject.getString("modify_time"));
                    } catch (Exception e) {
                    }
                    try {
                        mEntities.setEntity_name(mEntitiesJsonObject.getString("entity_name"));
                    } catch (Exception e) {
                    }

                    RealtimePoint mRealtimePoint = new RealtimePoint();
                    JSONObject mRealtimePointJsonObject = null;
                    try {
                        mRealtimePointJsonObject = mEntitiesJsonObject.getJSONObject("realtime_point");
                    } catch (JSONException e) {
                    }
                    if (mRealtimePointJsonObject != null) {
                        try {
                            // loc_time, speed and direction are each converted in their own try,
                            // so a bad speed does not stop direction from being set.
                            mRealtimePoint.setLoc_time(Integer.parseInt(mRealtimePointJsonObject.getString("loc_time")));
                        } catch (Exception e) {
                        }
                        try {
                            mRealtimePoint.setSpeed(Double.parseDouble(mRealtimePointJsonObject.getString("speed")));
                        } catch (Exception e) {
                        }
                        try {
                            mRealtimePoint.setDirection(Integer.parseInt(mRealtimePointJsonObject.getString("direction")));
                        } catch (Exception e) {
                        }
                        JSONArray locationJsonArray = null;
                        List<Location> mLocationList = new ArrayList<>();
                        Location mLocation = new Location();
                        try {
                            locationJsonArray = mRealtimePointJsonObject.getJSONArray("location");
                        } catch (JSONException e) {
                        }
                        // Index 0 of the location array is longitude and index 1 is latitude:
                        // [116.4, 39.9] gives one Location with longitude 116.4 and latitude 39.9.
                        // If either index is missing or not a number, the list stays empty but is
                        // still set on the point.
                        if (locationJsonArray != null) {
                            try {
                                Double longitude = locationJsonArray.getDouble(0);
                                Double latitude = locationJsonArray.getDouble(1);
                                mLocation.setLongitude(longitude);
                                mLocation.setLatitude(latitude);
                                mLocationList.add(mLocation);
                            } catch (Exception e) {
                            }
                            mRealtimePoint.setLocation(mLocationList);
                        }
                        TrackColumns mTrackColumns = new TrackColumns();
                        Map<String, String> stringStringMap = new HashMap<>();
                        JSONObject trackColumnJsonObject = null;
                        try {
                            // The map is attached only after every key has been copied. So one
                            // value that getString cannot read drops the whole trackColumns, and a
                            // missing trackColumns object leaves it unset while the rest of the
                            // point survives.
                            trackColumnJsonObject = mRealtimePointJsonObject.getJSONObject("trackColumns");
                            Iterator<String> KeyJsonObject = trackColumnJsonObject.keys();
                            while (KeyJsonObject.hasNext()) {
                                String key = KeyJsonObject.next();
                                stringStringMap.put(key, trackColumnJsonObject.getString(key));
                            }
                            mTrackColumns.setStringStringMap(stringStringMap);
                            mRealtimePoint.setTrackColumns(mTrackColumns);
                        } catch (JSONException e) {
                        }
                        // The realtime point is attached only when realtime_point was an object.
                        // Otherwise the entity is still added, without one.
                        mEntities.setRealtime_point(mRealtimePoint);
                    }
                }
                mEntitiesList.add(mEntities);
            }
            mEntityResult.setEntities(mEntitiesList);
        }
        return mEntityResult;
    }


    /**
     * Reads message, status, size and the fences array into a FenceResult. Unlike the entity and
     * alarm parsers, this method always sets the fences list, which is empty when the text is not
     * JSON or has no fences array. Each fence gets its strings, integer settings, monitored
     * persons, valid time windows and center. Each part sits in its own try, so one bad part
     * leaves only that part unset.
     */
    public static FenceResult parseFences(String result) {
        FenceResult mFenceResult = new FenceResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mFenceResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mFenceResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        try {
            // size is read as text and converted with Integer.valueOf, so a missing, null or
            // non-integer value leaves size unset.
            mFenceResult.setSize(Integer.valueOf(jsonObject != null ? jsonObject.getString("size") : null));
        } catch (Exception e) {
        }
        List<Fences> mFencesList = new ArrayList<>();
        JSONArray mFencesJsonArray = null;
        try {
            // When the text did not parse, jsonObject is null and this call throws
            // NullPointerException. The catch of Exception absorbs it and leaves the array null,
            // so the loop below is skipped.
            mFencesJsonArray = jsonObject.getJSONArray("fences");
        } catch (Exception e) {
        }
        if (mFencesJsonArray != null && mFencesJsonArray.length() > 0) {
            for (int i = 0; i < mFencesJsonArray.length(); i++) {
                Fences mFences = new Fences();
                JSONObject mFenceJsonObject = null;
                try {
                    mFenceJsonObject = mFencesJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }

                // If the element was not an object, each string setter below receives null instead
                // of being skipped.
                try {
                    mFences.setCreate_time(mFenceJsonObject != null ? mFenceJsonObject.getString("create_time") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setModify_time(mFenceJsonObject != null ? mFenceJsonObject.getString("modify_time") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setFence_id(mFenceJsonObject != null ? mFenceJsonObject.getString("fence_id") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setName(mFenceJsonObject != null ? mFenceJsonObject.getString("name") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setDesc(mFenceJsonObject != null ? mFenceJsonObject.getString("desc") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setCreator(mFenceJsonObject != null ? mFenceJsonObject.getString("creator") : null);
                } catch (Exception e) {
                }
                try {
                    // valid_cycle, coord_type, shape, radius and alarm_condition are read as
                    // strings and converted to int. Text such as "12.5" fails to parse and leaves
                    // only that field unset.
                    mFences.setValid_cycle(Integer.parseInt(mFenceJsonObject != null ? mFenceJsonObject.getString("valid_cycle") : null));
                } catch (Exception e) {
                }
                try {
                    mFences.setCoord_type(Integer.parseInt(mFenceJsonObject != null ? mFenceJsonObject.getString("coord_type") : null));
                } catch (Exception e) {
                }
                try {
                    mFences.setShape(Integer.valueOf(mFenceJsonObject != null ? mFenceJsonObject.getString("shape") : null));
                } catch (Exception e) {
                }
                try {
                    mFences.setCoordStr(mFenceJsonObject != null ? mFenceJsonObject.getString("coordStr") : null);
                } catch (Exception e) {
                }
                try {
                    mFences.setRadius(Integer.valueOf(mFenceJsonObject != null ? mFenceJsonObject.getString("radius") : null));
                } catch (Exception e) {
                }
                try {
                    mFences.setAlarm_condition(Integer.parseInt(mFenceJsonObject != null ? mFenceJsonObject.getString("alarm_condition") : null));
                } catch (Exception e) {
                }
                List<String> mPersonList = new ArrayList<>();
                try {
                    // monitored_persons arrives as one bracketed string. For "[p1,p2]",
                    // splitBracketedList returns {"p1","p2"}, which are copied in order. If the
                    // key is absent or the element is not an object, no list is set.
                    String[] personArray = splitBracketedList(mFenceJsonObject != null ? mFenceJsonObject.getString("monitored_persons") : null);
                    if (personArray.length > 0) {
                        for (int j = 0; j < personArray.length; j++) {
                            mPersonList.add(personArray[j]);
                        }
                    }
                    mFences.setMonitored_persons(mPersonList);
                } catch (Exception e) {
                }
                List<Valid_times> mValidList = new ArrayList<>();
                try {
                    JSONArray mValidJsonArray = null;
                    // Any window that is not an object, lacks start or end, or holds a non-integer
                    // string stops the loop and skips setValid_times. The fence then keeps no
                    // windows at all rather than a partial list. Example: start "100" and end
                    // "200" become one Valid_times with 100 and 200.
                    mValidJsonArray = mFenceJsonObject != null ? mFenceJsonObject.getJSONArray("valid_times") : null;
                    if (mValidJsonArray != null && mValidJsonArray.length() > 0) {
                        for (int k = 0; k < mValidJsonArray.length(); k++) {
                            JSONObject mValidsJsonObject = mValidJsonArray.getJSONObject(k);
                            Valid_times mValid_times = new Valid_times();
                            String start = mValidsJsonObject.getString("start");
                            String end = mValidsJsonObject.getString("end");
                            mValid_times.setStart(Integer.parseInt(start));
                            mValid_times.setEnd(Integer.parseInt(end));
                            mValidList.add(mValid_times);
                        }
                    }
                    mFences.setValid_times(mValidList);
                } catch (Exception e) {
                }
                try {
                    // The center's longitude and latitude are strings parsed to doubles. The
                    // Center is attached only if both parse. A fence element that was not an
                    // object throws here, and the throw is caught.
                    JSONObject mCenterJsonObject = mFenceJsonObject.getJSONObject("center");
                    Center mCenter = new Center();
                    String longtitue = mCenterJsonObject.getString("longitude");
                    String latitude = mCenterJsonObject.getString("latitude");
                    mCenter.setLatitude(Double.parseDouble(latitude));
                    mCenter.setLongitude(Double.parseDouble(longtitue));
                    mFences.setCenter(mCenter);
                } catch (Exception e) {
                }
                // Each array element adds a Fences object, even one that was not an object, so
                // positions match the array.
                mFencesList.add(mFences);
            }
        }
        mFenceResult.setFences(mFencesList);
        return mFenceResult;
    }

    /**
     * Reads message, status and monitored_person_statuses into an AlarmResult, with one
     * MonitoredPerson per array element. The list is set only when that array exists.
     */
    public static AlarmResult parseAlarms(String result) {
        AlarmResult mAlarmResult = new AlarmResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mAlarmResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mAlarmResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        JSONArray alarmJsonArray = null;
        try {
            assert jsonObject != null;
            alarmJsonArray = jsonObject.getJSONArray("monitored_person_statuses");
        } catch (Exception e) {
        }
        if (alarmJsonArray != null) {
            List<MonitoredPerson> mMonitoredPersonList = new ArrayList<>();
            for (int i = 0; i < alarmJsonArray.length(); i++) {
                MonitoredPerson mMonitoredPerson = new MonitoredPerson();
                JSONObject mMonitoredPersonJsonObject = null;
                try {
                    mMonitoredPersonJsonObject = alarmJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                try {
                    // An element that is not an object passes null to setMonitored_person rather
                    // than skipping the call. A missing key throws and leaves the field unset.
                    mMonitoredPerson.setMonitored_person(mMonitoredPersonJsonObject != null ? mMonitoredPersonJsonObject.getString("monitored_person") : null);
                } catch (JSONException e) {
                }
                try {
                    // monitored_status is read as a string and parsed to int. It is left unset
                    // when it is absent, non-numeric, or when the element was not an object,
                    // because Integer.parseInt(null) throws.
                    mMonitoredPerson.setMonitored_status(Integer.parseInt(mMonitoredPersonJsonObject != null ? mMonitoredPersonJsonObject.getString("monitored_status") : null));
                } catch (Exception e) {
                }
                mMonitoredPersonList.add(mMonitoredPerson);
            }
            mAlarmResult.setMonitored_person_statuses(mMonitoredPersonList);
        }
        return mAlarmResult;
    }

    /**
     * Reads message, status and monitored_person_alarms into a HisAlarmResult on two levels. Each
     * array element gives one MonitoredPersonAlarms, holding its person, alarm_size and an alarms
     * list of time and action pairs. Lists at both levels are set only when their arrays exist.
     */
    public static HisAlarmResult parseHisAlarms(String result) {
        HisAlarmResult mHisAlarmResult = new HisAlarmResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
        }
        try {
            mHisAlarmResult.setMessage(jsonObject != null ? jsonObject.getString("message") : null);
        } catch (Exception e) {
        }
        try {
            mHisAlarmResult.setStatus(jsonObject != null ? jsonObject.getString("status") : null);
        } catch (Exception e) {
        }
        JSONArray monitored_persot_alarm_JsonArray = null;
        try {
            assert jsonObject != null;
            monitored_persot_alarm_JsonArray = jsonObject.getJSONArray("monitored_person_alarms");
        } catch (Exception e) {
        }
        if (monitored_persot_alarm_JsonArray != null) {
            List<MonitoredPersonAlarms> mMonitoredPersonAlarms = new ArrayList<>();
            for (int i = 0; i < monitored_persot_alarm_JsonArray.length(); i++) {
                MonitoredPersonAlarms mMonitoredPersonAlarm = new MonitoredPersonAlarms();
                JSONObject mMonitoredPersonJsonObject = null;
                try {
                    mMonitoredPersonJsonObject = monitored_persot_alarm_JsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                try {
                    mMonitoredPersonAlarm.setMonitored_person(mMonitoredPersonJsonObject != null ? mMonitoredPersonJsonObject.getString("monitored_person") : null);
                } catch (JSONException e) {
                }
                try {
                    // alarm_size is parsed from its string form. Like the other integer reads, it
                    // stays unset when the value is missing or non-numeric.
                    mMonitoredPersonAlarm.setAlarm_size(Integer.parseInt(mMonitoredPersonJsonObject != null ? mMonitoredPersonJsonObject.getString("alarm_size") : null));
                } catch (Exception e) {
                }
                JSONArray alarmsJsonArray = null;
                try {
                    assert mMonitoredPersonJsonObject != null;
                    // A person element without an alarms array leaves alarmsJsonArray null, so
                    // that person's alarm list is not set while the person is still added.
                    alarmsJsonArray = mMonitoredPersonJsonObject.getJSONArray("alarms");
                } catch (Exception e) {
                }
                if (alarmsJsonArray != null) {
                    List<Alarms> mAlram = new ArrayList<>();
                    for (int j = 0; j < alarmsJsonArray.length(); j++) {
                        Alarms mAlarms = new Alarms();
                        JSONObject alarmsJsonObject = null;
                        try {
                            alarmsJsonObject = alarmsJsonArray.getJSONObject(j);
                        } catch (JSONException e) {
                        }
                        try {
                            // time and action are read as numbers rather than strings. An element
                            // that is not an object sets time 0 and action 0, while an object
                            // missing either key leaves that field unset.
                            mAlarms.setTime(alarmsJsonObject != null ? alarmsJsonObject.getLong("time") : 0L);
                        } catch (JSONException e) {
                        }
                        try {
                            mAlarms.setAction(alarmsJsonObject != null ? alarmsJsonObject.getInt("action") : 0);
                        } catch (JSONException e) {
                        }
                        mAlram.add(mAlarms);
                    }
                    mMonitoredPersonAlarm.setAlarms(mAlram);
                }
                mMonitoredPersonAlarms.add(mMonitoredPersonAlarm);
            }
            mHisAlarmResult.setMonitored_person_alarms(mMonitoredPersonAlarms);
        }
        return mHisAlarmResult;
    }

    /**
     * Reads the summary fields and the points array into a TrackResult. Unlike the other parsers,
     * this method returns the empty result at once when the text is not JSON, so message and
     * status are never set to null. The fields of each point are converted independently. Each
     * point receives a CustomField, which is empty when the point has no custom_field.
     */
    public static TrackResult parseTrack(String result) {
        TrackResult mTrackResult = new TrackResult();
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(result);
        } catch (JSONException e) {
            return mTrackResult;
        }
        try {
            mTrackResult.setMessage(jobj.getString("message"));
        } catch (Exception e) {
        }
        try {
            mTrackResult.setStatus(jobj.getString("status"));
        } catch (Exception e) {
        }
        try {
            mTrackResult.setTotal(Integer.parseInt(jobj.getString("total")));
        } catch (Exception e) {
        }
        try {
            // distance is optional. It is converted only when present and non-empty, so an empty
            // string never reaches Double.parseDouble and the distance keeps its default.
            if (jobj.has("distance")) {
                String distanceStr = jobj.getString("distance");
                if (distanceStr != null && distanceStr.length() > 0) {
                    double distance = Double.parseDouble(distanceStr);
                    mTrackResult.setDistance(distance);
                }
            }
        } catch (Exception e) {
        }
        try {
            mTrackResult.setEntity_name(jobj.getString("entity_name"));
        } catch (Exception e) {
        }
        try {
            // size and total are read as strings and converted to int separately, so one bad value
            // does not block the other.
            mTrackResult.setSize(Integer.parseInt(jobj.getString("size")));
        } catch (Exception e) {
        }
        JSONArray pointsJsonArray = null;
        try {
            pointsJsonArray = jobj.getJSONArray("points");
        } catch (JSONException e) {
        }
        // The list is built here but set only when points exists, so a response without points
        // leaves the points unset.
        List<Points> mTracklist = new ArrayList<Points>();
        if (pointsJsonArray != null) {
            for (int i = 0; i < pointsJsonArray.length(); i++) {
                Points mPoints = new Points();
                JSONObject mPonitsonJsonObject = null;
                try {
                    mPonitsonJsonObject = pointsJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                try {
                    // With assertions disabled, which is the JVM default, an element that is not
                    // an object makes each getter below throw on null, and each catch absorbs it.
                    // The point is still added, carrying only an empty custom field.
                    assert mPonitsonJsonObject != null;
                    mPoints.setCreate_time(mPonitsonJsonObject.getString("create_time"));
                } catch (Exception e1) {
                }
                try {
                    mPoints.setDirection(Double.parseDouble(mPonitsonJsonObject.getString("direction")));
                } catch (Exception e2) {
                }
                try {
                    mPoints.setEntity_name(mPonitsonJsonObject.getString("entity_name"));
                } catch (Exception e) {
                }
                try {
                    // Longitude and latitude are parsed independently, so a point may end up with
                    // one coordinate set and the other at its default.
                    mPoints.setLongitude(Double.parseDouble(mPonitsonJsonObject.getString("longitude")));
                } catch (Exception e) {
                }
                try {
                    mPoints.setLatitude(Double.parseDouble(mPonitsonJsonObject.getString("latitude")));
                } catch (Exception e) {
                }
                try {
                    mPoints.setLoc_time(Integer.parseInt(mPonitsonJsonObject
                            .getString("loc_time")));
                } catch (Exception e) {
                }
                try {
                    mPoints.setSpeed(Double.parseDouble(mPonitsonJsonObject
                            .getString("speed")));
                } catch (Exception e) {
                }
                CustomField cusField = new CustomField();
                Map<String, String> customFiledMap = new HashMap<String, String>();
                JSONObject customFieldJsonObject = null;
                try {
                    customFieldJsonObject = mPonitsonJsonObject.getJSONObject("custom_field");
                } catch (Exception e) {
                }
                // 轨迹点可能没有自定义字段
                if (customFieldJsonObject != null) {
                    // Each custom key is copied on its own, so a value that getString cannot read
                    // skips only that key.
                    Iterator<String> KeyJsonObject = customFieldJsonObject.keys();
                    while (KeyJsonObject.hasNext()) {
                        String key = KeyJsonObject.next();
                        try {
                            customFiledMap.put(key, customFieldJsonObject.getString(key));
                        } catch (JSONException e1) {
                        }
                    }
                }
                // Set for every point, so callers get an empty map rather than a missing
                // CustomField when custom_field is absent.
                cusField.setCustomFiledMap(customFiledMap);
                mPoints.setCustom_field(cusField);
                mTracklist.add(mPoints);
            }
            mTrackResult.setPoints(mTracklist);
        }
        return mTrackResult;
    }

    /**
     * 去掉首尾括号后按逗号拆分
     */
    public static String[] splitBracketedList(String temp) {
        // Returns an empty array for null or empty input. Otherwise the first and last characters
        // are dropped whatever they are, so "[a,b]" gives {"a","b"}, "[]" gives one empty string,
        // and "[a,]" gives {"a"} because split drops trailing empties. A one-character input makes
        // substring(1, 0) throw StringIndexOutOfBoundsException to the caller.
        String[] pointArray = new String[0];
        String content = null;
        if (temp != null) {
            if (temp.length() > 0) {
                content = temp.substring(1, temp.length() - 1);
                pointArray = content.split(",");
            }
        }
        return pointArray;
    }
}

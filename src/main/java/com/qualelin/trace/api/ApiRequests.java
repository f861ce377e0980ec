/*
 * Builds form-style query strings for a tracking service's fence, entity, track-column and
 * trace-point endpoints, wraps each in an HttpParam and hands it to HttpManager. Each path reaches
 * initConfig before sending, either directly or through a query builder, which reloads the access
 * key and manager into two static fields shared by every call. Every query starts with the "ak"
 * pair, so all later pairs are added with a leading "&", either inline or through appendParam.
 * Each request method sets type 0 and encrypt 1, a POST or GET way, an endpoint path, a back type
 * number and a dis flag, then calls execute and returns nothing itself. Only addTracePoints passes
 * a result listener along.
 */
package com.qualelin.trace.api;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.trace.module.request.Entity;
import com.qualelin.trace.module.request.Fence;
import com.qualelin.trace.module.request.Historyalarm;
import com.qualelin.trace.module.request.Track;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.util.TraceUtils;

import java.net.URLEncoder;

public class ApiRequests {
	/**
	 * Holds the key read by the latest initConfig call and is overwritten on each one, so every
	 * query uses the key TraceUtils returns at that moment.
	 */
	private static String accessKey = "";
	/**
	 * Stays null until initConfig first runs. Methods that don't call initConfig themselves, such
	 * as deleteFence, rely on their query builder having called it before execute is reached.
	 */
	private static HttpManager requestManager = null;

	/**
	 * Writes every fence field in a fixed order with no URL encoding, unlike the pairs added
	 * through appendParam. Each value goes in exactly as the getter returns it. createFence is the
	 * only caller shown.
	 */
	protected static String buildFenceCreateQuery(Context context, Fence fence) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		sb.append("&service_id").append("=").append(fence.getServiceId());
		sb.append("&name").append("=").append(fence.getFenceName());
		sb.append("&desc").append("=").append(fence.getFenceDesc());
		sb.append("&creator").append("=").append(fence.getCreator());
		sb.append("&monitored_persons").append("=").append(fence.getMonitoredPersons());
		sb.append("&valid_times").append("=").append(fence.getValidTimes());
		sb.append("&valid_cycle").append("=").append(fence.getValidCycle());
		sb.append("&valid_date").append("=").append(fence.getValidDate());
		sb.append("&valid_days").append("=").append(fence.getValidDays());
		sb.append("&shape").append("=").append(fence.getShape());
		sb.append("&coord_type").append("=").append(fence.getCoordType());
		sb.append("&center").append("=").append(fence.getCenter());
		sb.append("&radius").append("=").append(fence.getRadius());
		sb.append("&coordStr").append("=").append(fence.getCoordStr());
		sb.append("&alarm_condition").append("=").append(fence.getAlarmCondition());
		return sb.toString();
	}

	/**
	 * Produces exactly three pairs. For example, serviceId 12 and fenceId 3 give
	 * "ak=<key>&service_id=12&fence_id=3".
	 */
	public static String buildFenceIdQuery(Context context, int serviceId, int fenceId) {
		initConfig(context);
		return "ak=" + accessKey + "&service_id=" + String.valueOf(serviceId) + "&fence_id=" + String.valueOf(fenceId);
	}

	/**
	 * Same pairs and order as the create query, with fence_id and observers inserted right after
	 * service_id. Values are again appended unencoded.
	 */
	protected static String buildFenceUpdateQuery(Context context, Fence fence) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		sb.append("&service_id").append("=").append(fence.getServiceId());
		sb.append("&fence_id").append("=").append(fence.getFenceId());
		sb.append("&observers").append("=").append(fence.getObservers());
		sb.append("&name").append("=").append(fence.getFenceName());
		sb.append("&desc").append("=").append(fence.getFenceDesc());
		sb.append("&creator").append("=").append(fence.getCreator());
		sb.append("&monitored_persons").append("=").append(fence.getMonitoredPersons());
		sb.append("&valid_times").append("=").append(fence.getValidTimes());
		sb.append("&valid_cycle").append("=").append(fence.getValidCycle());
		sb.append("&valid_date").append("=").append(fence.getValidDate());
		sb.append("&valid_days").append("=").append(fence.getValidDays());
		sb.append("&shape").append("=").append(fence.getShape());
		sb.append("&coord_type").append("=").append(fence.getCoordType());
		sb.append("&center").append("=").append(fence.getCenter());
		sb.append("&radius").append("=").append(fence.getRadius());
		sb.append("&coordStr").append("=").append(fence.getCoordStr());
		sb.append("&alarm_condition").append("=").append(fence.getAlarmCondition());
		return sb.toString();
	}

	/**
	 * Only monitored_persons is URL-encoded here. The two time bounds are optional, while page_num
	 * and page_size are always sent.
	 */
	public static String buildHistoryAlarmQuery(Context context, Historyalarm historyalarm) {
		initConfig(context);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ak");
		stringBuilder.append("=");
		stringBuilder.append(accessKey);
		stringBuilder.append("&service_id");
		stringBuilder.append("=");
		stringBuilder.append(historyalarm.getServiceId());
		stringBuilder.append("&fence_id");
		stringBuilder.append("=");
		stringBuilder.append(historyalarm.getFenceId());
		// An empty or null list of persons leaves the pair out entirely rather than sending
		// "monitored_persons=".
		if (!TextUtils.isEmpty(historyalarm.getMonitored_persons())) {
			try {
				stringBuilder.append("&monitored_persons");
				stringBuilder.append("=");
				stringBuilder.append(URLEncoder.encode(historyalarm.getMonitored_persons(), "UTF-8"));
			} catch (Exception e) {
				stringBuilder.append("&monitored_persons");
				stringBuilder.append("=");
				stringBuilder.append(historyalarm.getMonitored_persons());
			}
		}
		// Zero means the bound is unset, so the pair is dropped. For example, beginTime 0 and
		// endTime 1500 add only "&end_time=1500" to the query.
		if (historyalarm.getBeginTime() != 0) {
			stringBuilder.append("&begin_time");
			stringBuilder.append("=");
			stringBuilder.append(String.valueOf(historyalarm.getBeginTime()));
		}
		if (historyalarm.getEndTime() != 0) {
			stringBuilder.append("&end_time");
			stringBuilder.append("=");
			stringBuilder.append(historyalarm.getEndTime());
		}
		stringBuilder.append("&page_num");
		stringBuilder.append("=");
		stringBuilder.append(historyalarm.getPageNum());
		stringBuilder.append("&page_size");
		stringBuilder.append("=");
		stringBuilder.append(historyalarm.getPageSize());
		return stringBuilder.toString();
	}

	/**
	 * entityNames is appended without encoding. The paging values are fixed: page_num=1 and
	 * page_size=50 on every call.
	 */
	public static String buildMonitorQuery( Context context, long serviceId, String entityNames, int fenceId) {
		initConfig(context);
		return "ak=" + accessKey + "&service_id=" + String.valueOf(serviceId) + "&fence_id=" + fenceId + "&monitored_persons=" + entityNames + "&page_num=1&page_size=50";
	}

	/**
	 * Runs at the start of every builder and request path, so a key change made through TraceUtils
	 * takes effect on the very next request without resetting this class.
	 */
	private static void initConfig(Context context) {
		accessKey = TraceUtils.getAccessKey(context);
		requestManager = HttpManager.getInstance();
	}

	/**
	 * The query builder runs first, and besides forming the arguments it also fills
	 * requestManager. Moving the HttpParam setup ahead of it doesn't matter, but execute must come
	 * after it.
	 */
	public static void deleteFence(Context context, int serviceId, int fenceId, int values) {
		String query = ApiRequests.buildFenceIdQuery(context, serviceId, fenceId);
		HttpParam httpParam = new HttpParam();
		httpParam.setArg(query);
		httpParam.setType(0);
		httpParam.setWay("POST");
		httpParam.setEncrypt(1);
		httpParam.setBackType(4);
		httpParam.setJointUrl("fence/delete");
		httpParam.setDisFlag("fence");
		requestManager.execute(httpParam, context);
	}

	/**
	 * Sends a GET through buildMonitorQuery, so the entity names travel unencoded and paging is
	 * fixed at page 1 of 50.
	 */
	public static void queryFenceStatus(Context context, long serviceId, String entityNames, int fenceId, int values) {
		String query = ApiRequests.buildMonitorQuery(context, serviceId, entityNames, fenceId);
		HttpParam httpParam = new HttpParam();
		httpParam.setArg(query);
		httpParam.setType(0);
		httpParam.setWay("GET");
		httpParam.setEncrypt(1);
		httpParam.setBackType(6);
		httpParam.setJointUrl("fence/querystatus");
		httpParam.setDisFlag("fence");
		requestManager.execute(httpParam, context);
	}

	/**
	 * The only request here that passes an id and a listener to execute, so results for trace
	 * points come back through resultListener. The params string is appended raw, without URL
	 * encoding, and the back type is -1 rather than a positive number.
	 */
	public static void addTracePoints(Context context, long serviceId, String entityName, int coordTypeInput, String params, HttpManager.ResultListener resultListener) {
		requestManager = HttpManager.getInstance();
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		sb.append("&service_id").append("=").append(serviceId);
		sb.append("&entity_name").append("=").append(entityName);
		sb.append("&coord_type").append("=").append(coordTypeInput);
		sb.append("&params").append("=").append(params);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setJointUrl("trace/addpointlist");
		param.setBackType(-1);
		param.setDisFlag("points");
		// The id joins service and entity with an underscore. For example, serviceId 7 and
		// entityName "car" give "7_car".
		String uuid = serviceId + "_" + entityName;
		requestManager.execute(uuid, param, context, resultListener);
	}

	/**
	 * fence_ids and creator are URL-encoded and each is sent only when non-empty. With both empty,
	 * the query is just "ak=<key>&service_id=<id>".
	 */
	public static void listFences(Context context, long serviceId, String fenceIds, String creator, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak");
		sb.append("=");
		sb.append(accessKey);
		sb.append("&service_id");
		sb.append("=");
		sb.append(serviceId);
		if (!TextUtils.isEmpty(fenceIds)) {
			try {
				sb.append("&fence_ids");
				sb.append("=");
				sb.append(URLEncoder.encode(fenceIds, "UTF-8"));
			} catch (Exception e2) {
				sb.append("&fence_ids");
				sb.append("=");
				sb.append(fenceIds);
			}
		}
		if (!TextUtils.isEmpty(creator)) {
			try {
				sb.append("&creator");
				sb.append("=");
				sb.append(URLEncoder.encode(creator, "UTF-8"));
			} catch (Exception e) {
				sb.append("&creator");
				sb.append("=");
				sb.append(creator);
			}
		}
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("GET");
		param.setEncrypt(1);
		param.setBackType(5);
		param.setJointUrl("fence/list");
		param.setDisFlag("fence");
		requestManager.execute(param, context);
	}

	/**
	 * When columnKey is non-empty, TraceUtils.appendColumnParams is tried first. If it returns
	 * false, the whole columnKey string is appended verbatim after "&", so it goes into the query
	 * as-is. An empty key adds nothing.
	 */
	public static void addEntity(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), sb);
		appendParam("entity_name", String.valueOf(entity.getEntityName()), sb);
		if (!TextUtils.isEmpty(entity.getColumnKey()) && !TraceUtils.appendColumnParams(entity.getColumnKey(), "columnKey", sb)) {
			sb.append("&");
			sb.append(entity.getColumnKey());
		}
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(1);
		param.setJointUrl("entity/add");
		param.setDisFlag("entity");
		requestManager.execute(param, context);
	}

	/**
	 * Unlike the other fence requests, the back type here is not a fixed number. It is taken from
	 * fence.getShape(), the same value also sent as the "shape" pair.
	 */
	public static void createFence(Context context, Fence fence, int currentTime) {
		String query = ApiRequests.buildFenceCreateQuery(context, fence);
		HttpParam param = new HttpParam();
		param.setArg(query);
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(fence.getShape());
		param.setJointUrl("fence/create");
		param.setDisFlag("fence");
		requestManager.execute(param, context);
	}

	/**
	 * The optional time bounds and persons filter are decided by buildHistoryAlarmQuery, so this
	 * method only fixes GET, the endpoint and back type 7.
	 */
	public static void queryHistoryAlarm(Context context, Historyalarm historyalarm, int currentTime) {
		String query = ApiRequests.buildHistoryAlarmQuery(context, historyalarm);
		HttpParam param = new HttpParam();
		param.setArg(query);
		param.setType(0);
		param.setWay("GET");
		param.setEncrypt(1);
		param.setBackType(7);
		param.setJointUrl("fence/historyalarm");
		param.setDisFlag("fence");
		requestManager.execute(param, context);
	}

	/**
	 * Each field goes through appendParam, so a null or empty column key or description is left
	 * out instead of being sent blank.
	 */
	public static void addTrackColumn(Context context, Track track, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(track.getServiceId()), sb);
		appendParam("column_key", track.getColumnKey(), sb);
		appendParam("column_desc", track.getColumnDesc(), sb);
		appendParam("column_type", String.valueOf(track.getColumnType()), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(2);
		param.setJointUrl("trace/addcolumn");
		param.setDisFlag("trace");
		requestManager.execute(param, context);
	}

	/**
	 * All nine values are URL-encoded by appendParam. start_time and end_time are passed as
	 * strings from the request and dropped when empty, so a request without them sends no time
	 * range.
	 */
	public static void queryTrackHistory(Context context, TrackRequest request, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(request.getService_id()), sb);
		appendParam("entity_name", request.getEntity_name(), sb);
		appendParam("start_time", request.getStart_time(), sb);
		appendParam("end_time", request.getEnd_time(), sb);
		appendParam("sort_type", String.valueOf(request.getSort_type()), sb);
		appendParam("simple_return", String.valueOf(request.getSimple_return()), sb);
		appendParam("is_processed", String.valueOf(request.getIs_processed()), sb);
		appendParam("page_index", String.valueOf(request.getPage_index()), sb);
		appendParam("page_size", String.valueOf(request.getPage_size()), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("GET");
		param.setEncrypt(1);
		param.setBackType(1);
		param.setJointUrl("trace/gethistory");
		param.setDisFlag("trace");
		requestManager.execute(param, context);
	}

	/**
	 * The query carries fence_id and observers from buildFenceUpdateQuery, and back type 3 is used
	 * here where fence/delete uses 4.
	 */
	public static void updateFence(Context context, Fence fence, int currentTime) {
		String query = ApiRequests.buildFenceUpdateQuery(context, fence);
		HttpParam param = new HttpParam();
		param.setArg(query);
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(3);
		param.setJointUrl("fence/update");
		param.setDisFlag("fence");
		requestManager.execute(param, context);
	}

	/**
	 * Appends "&param=value" with the value URL-encoded as UTF-8. A null or empty value adds
	 * nothing, not even the name. For example, ("page_size", "20") adds "&page_size=20". Because
	 * of the leading "&", the buffer must already hold the "ak" pair.
	 */
	public static void appendParam(String param, String value, StringBuffer sb) {
		// An empty string is treated like null, so for example ("desc", "") adds nothing.
		if (value == null) {
			return;
		}
		if (!TextUtils.isEmpty(value)) {
			try {
				sb.append("&" + param);
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e2) {
				sb.append("&" + param);
				sb.append("=");
				sb.append(value);
			}
		}
	}

	/**
	 * Sends only the key and service_id. No paging or filter pairs are added.
	 */
	public static void listTrackColumns(Context context, Track track, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(track.getServiceId()), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("GET");
		param.setEncrypt(1);
		param.setBackType(3);
		param.setJointUrl("trace/listcolumn");
		param.setDisFlag("trace");
		requestManager.execute(param, context);
	}

	/**
	 * Builds the same column handling as addEntity, including the verbatim fallback when
	 * TraceUtils.appendColumnParams returns false. Only the endpoint and back type 2 differ.
	 */
	public static void updateEntity(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), sb);
		appendParam("entity_name", String.valueOf(entity.getEntityName()), sb);
		if (!TextUtils.isEmpty(entity.getColumnKey()) && !TraceUtils.appendColumnParams(entity.getColumnKey(), "columnKey", sb)) {
			sb.append("&");
			sb.append(entity.getColumnKey());
		}
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(2);
		param.setJointUrl("entity/update");
		param.setDisFlag("entity");
		requestManager.execute(param, context);
	}

	/**
	 * Back type numbers repeat across dis flags: 4 is used here, by fence/delete and by
	 * entity/list. So these requests differ in the pair of back type and dis flag, not in the
	 * number alone.
	 */
	public static void deleteTrackColumn(Context context, Track track, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(track.getServiceId()), sb);
		appendParam("column_key", track.getColumnKey(), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(4);
		param.setJointUrl("trace/deletecolumn");
		param.setDisFlag("trace");
		requestManager.execute(param, context);
	}

	/**
	 * For a non-empty key, the result of TraceUtils.appendColumnParams is ignored. So, unlike
	 * addEntity and updateEntity, a false result adds no raw columnKey to the query. A null or
	 * empty key adds nothing.
	 */
	public static void appendColumnKey(String columnKey, StringBuffer sb) {
		if (columnKey == null) {
			return;
		}
		if (TextUtils.isEmpty(columnKey) || TraceUtils.appendColumnParams(columnKey, "columnKey", sb)) {}
	}

	/**
	 * The entity name is passed straight to appendParam, so a null or empty name leaves out the
	 * entity_name pair.
	 */
	public static void deleteEntity(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), sb);
		appendParam("entity_name", entity.getEntityName(), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(3);
		param.setJointUrl("entity/delete");
		param.setDisFlag("entity");
		requestManager.execute(param, context);
	}

	/**
	 * The entity name is sent under "entity_names". The column key goes through appendColumnKey,
	 * so it never falls back to raw text. active_time and return_type are dropped when null or
	 * empty, while the two paging values are always present.
	 */
	public static void listEntities(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), sb);
		appendParam("entity_names", entity.getEntityName(), sb);
		appendColumnKey(entity.getColumnKey(), sb);
		appendParam("active_time", entity.getActiveTime(), sb);
		appendParam("return_type", entity.getReturnType(), sb);
		appendParam("page_index", String.valueOf(entity.getPageIndex()), sb);
		appendParam("page_size", String.valueOf(entity.getPageSize()), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("GET");
		param.setEncrypt(1);
		param.setBackType(4);
		param.setJointUrl("entity/list");
		param.setDisFlag("entity");
		requestManager.execute(param, context);
	}

	/**
	 * The is_search value is passed as a string through appendParam and is left out when null or
	 * empty, like the column key and description.
	 */
	public static void addEntityColumn(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer sb = new StringBuffer();
		sb.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), sb);
		appendParam("column_key", entity.getColumnKey(), sb);
		appendParam("column_desc", entity.getColumnDesc(), sb);
		appendParam("is_search", entity.getIsSearch(), sb);
		HttpParam param = new HttpParam();
		param.setArg(sb.toString());
		param.setType(0);
		param.setWay("POST");
		param.setEncrypt(1);
		param.setBackType(5);
		param.setJointUrl("entity/addcolumn");
		param.setDisFlag("entity");
		requestManager.execute(param, context);
	}

	/**
	 * Like listTrackColumns, it sends only the key and service_id, here under the entity flag with
	 * back type 6.
	 */
	public static void listEntityColumns(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), stringBuffer);
		HttpParam httpParam = new HttpParam();
		httpParam.setArg(stringBuffer.toString());
		httpParam.setType(0);
		httpParam.setWay("GET");
		httpParam.setEncrypt(1);
		httpParam.setBackType(6);
		httpParam.setJointUrl("entity/listcolumn");
		httpParam.setDisFlag("entity");
		requestManager.execute(httpParam, context);
	}

	/**
	 * Removes a column by key. If the column key is null or empty, appendParam leaves it out and
	 * only ak and service_id are sent.
	 */
	public static void deleteEntityColumn(Context context, Entity entity, int currentTime) {
		initConfig(context);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("ak").append("=").append(accessKey);
		appendParam("service_id", String.valueOf(entity.getServiceId()), stringBuffer);
		appendParam("column_key", entity.getColumnKey(), stringBuffer);
		HttpParam httpParam = new HttpParam();
		httpParam.setArg(stringBuffer.toString());
		httpParam.setType(0);
		httpParam.setWay("POST");
		httpParam.setEncrypt(1);
		httpParam.setBackType(7);
		httpParam.setJointUrl("entity/deletecolumn");
		httpParam.setDisFlag("entity");
		requestManager.execute(httpParam, context);
	}
}

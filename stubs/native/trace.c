/*
 * Stand-in for libtrace, the native engine behind com.qualelin.trace.engine.TraceJni.
 * Driving statistics are computed from the GPS points and sensor samples fed in; road matching
 * returns the point it is given. Built by the pom into target/native/libtrace.so.
 */
#include <jni.h>
#include <math.h>

#define VERSION "trace-stub-1.0"

static jobject motion_callback;
static int motion_status = -1;

/* evaluation state */
static int running;
static double speedup_thres = 8.0;   /* km/h gained per second */
static double slowdown_thres = 10.0; /* km/h lost per second */
static double turn_thres = 30.0;     /* degrees per second */
static double speed_limit = 0, tolerance = 0;
static int count;
static long long first_ts, last_ts;
static double last_lat, last_lon, last_speed, last_dir;
static double distance_m, speed_sum, max_speed;
static int over_acc, over_dec, over_turn, over_speed;

static double haversine(double lat1, double lon1, double lat2, double lon2) {
    double r = 6371000.0, rad = M_PI / 180.0;
    double dlat = (lat2 - lat1) * rad, dlon = (lon2 - lon1) * rad;
    double a = sin(dlat / 2) * sin(dlat / 2) + cos(lat1 * rad) * cos(lat2 * rad) * sin(dlon / 2) * sin(dlon / 2);
    return 2 * r * atan2(sqrt(a), sqrt(1 - a));
}

static jobject new_car_location(JNIEnv *env, double lat, double lon, double speed, int dir, long long time,
                                int grade, int status) {
    jclass cls = (*env)->FindClass(env, "com/qualelin/trace/engine/CarLocation");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, cls, "m_Latitude", "D"), lat);
    (*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, cls, "m_Longitude", "D"), lon);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_Speed", "I"), (int) lround(speed));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_CarDir", "I"), dir);
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, "m_Time", "J"), time);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_MatchGrade", "I"), grade);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_MatchStatus", "I"), status);
    return obj;
}

static void report_motion(JNIEnv *env, int status) {
    if (status == motion_status || motion_callback == NULL) {
        motion_status = status;
        return;
    }
    motion_status = status;
    jclass cls = (*env)->GetObjectClass(env, motion_callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onMotionStatusChanged", "(I)V");
    (*env)->CallVoidMethod(env, motion_callback, m, status);
}

JNIEXPORT jint JNICALL Java_com_qualelin_trace_engine_TraceJni_init(JNIEnv *env, jclass c, jobject cb,
                                                                    jstring tuxing, jstring classifier) {
    if (motion_callback != NULL) {
        (*env)->DeleteGlobalRef(env, motion_callback);
    }
    motion_callback = cb == NULL ? NULL : (*env)->NewGlobalRef(env, cb);
    motion_status = -1;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_qualelin_trace_engine_TraceJni_getVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT void JNICALL Java_com_qualelin_trace_engine_TraceJni_destroy(JNIEnv *env, jclass c) {
    if (motion_callback != NULL) {
        (*env)->DeleteGlobalRef(env, motion_callback);
        motion_callback = NULL;
    }
    running = 0;
}

JNIEXPORT jobject JNICALL Java_com_qualelin_trace_engine_TraceJni_gpsMatchRoad(JNIEnv *env, jclass c,
        jint request, jdouble lat, jdouble lon, jdouble time, jdouble speed, jint dir, jint matchStatus,
        jint matchGrade, jint bridgeCount, jint mapDataVer, jint prevMatchStatus, jint roadId, jdouble precision) {
    /* no road network here: the point given is its own match */
    return new_car_location(env, lat, lon, speed, dir, (long long) time, matchGrade, matchStatus);
}

JNIEXPORT void JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsStart(JNIEnv *env, jclass c) {
    running = 1;
    count = 0;
    distance_m = speed_sum = max_speed = 0;
    over_acc = over_dec = over_turn = over_speed = 0;
}

JNIEXPORT jobject JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsSetGPSInfo(JNIEnv *env, jclass c,
        jlong ts, jdouble lat, jdouble lon, jdouble alt, jdouble speed, jdouble dir, jint type, jint satellites) {
    report_motion(env, speed > 1.0 ? 1 : 0);
    if (running) {
        if (count > 0) {
            double dt = (ts - last_ts) / 1000.0;
            distance_m += haversine(last_lat, last_lon, lat, lon);
            if (dt > 0) {
                double dv = (speed - last_speed) / dt;
                double turn = fabs(dir - last_dir);
                if (turn > 180) {
                    turn = 360 - turn;
                }
                if (dv > speedup_thres) {
                    over_acc++;
                }
                if (-dv > slowdown_thres) {
                    over_dec++;
                }
                if (turn / dt > turn_thres) {
                    over_turn++;
                }
            }
        } else {
            first_ts = ts;
        }
        if (speed_limit > 0 && speed > speed_limit * (1 + tolerance)) {
            over_speed++;
        }
        if (speed > max_speed) {
            max_speed = speed;
        }
        speed_sum += speed;
        count++;
        last_ts = ts;
        last_lat = lat;
        last_lon = lon;
        last_speed = speed;
        last_dir = dir;
    }
    return new_car_location(env, lat, lon, speed, (int) dir, ts, 0, 0);
}

JNIEXPORT void JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsSetSensorInfo(JNIEnv *env, jclass c,
        jlong ts, jint type, jdouble x, jdouble y, jdouble z) {
    /* harsh turns are counted from the GPS headings; sensor samples only mark the car as moving */
    if (fabs(x) + fabs(y) + fabs(z) > 0.5) {
        report_motion(env, 1);
    }
}

JNIEXPORT void JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsSetParam(JNIEnv *env, jclass c,
        jdouble speedup, jdouble slowdown, jdouble turn) {
    speedup_thres = speedup;
    slowdown_thres = slowdown;
    turn_thres = turn;
}

JNIEXPORT void JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsSetSpeedLimit(JNIEnv *env, jclass c,
        jdouble limit, jdouble tol) {
    speed_limit = limit;
    tolerance = tol;
}

JNIEXPORT jobject JNICALL Java_com_qualelin_trace_engine_TraceJni_statisticsStop(JNIEnv *env, jclass c) {
    if (!running) {
        return NULL;
    }
    running = 0;
    jclass cls = (*env)->FindClass(env, "com/qualelin/trace/engine/NaviStatisticsResult");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    int total_time = count > 1 ? (int) ((last_ts - first_ts) / 1000) : 0;
    int score = 100 - 5 * (over_acc + over_dec + over_turn + over_speed);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_TotalTime", "I"), total_time);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_TotalDistance", "I"), (int) lround(distance_m));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_AverageSpeed", "I"),
                        count > 0 ? (int) lround(speed_sum / count) : 0);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_MaxSpeed", "I"), (int) lround(max_speed));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_OverAccCount", "I"), over_acc);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_OverDecCount", "I"), over_dec);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_OverTurnCount", "I"), over_turn);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_OverSpeedCount", "I"), over_speed);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "m_TotalScore", "I"), score < 0 ? 0 : score);
    return obj;
}

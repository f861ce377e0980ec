/*
 * Stand-in for libstreetview, the native GL panorama renderer behind
 * com.nordafen.streetview.opengl.engine.GLStreetViewEngine.
 *
 * It keeps what it is given: the surface size, the camera (yaw, pitch, zoom, field of view), the
 * cube faces of the panorama (their size, plain colour and which quarter tiles arrived), the road
 * arrows, road-name labels, custom and panorama overlays and the annotations, each under an id of
 * its own. It draws plainly: when a GL context is current it clears the frame to the colour of the
 * face in view, nothing more. It calls back into Java where the engine would: on each frame it
 * reports the screen position of every annotation in view (requestAnnotation) and, zoomed in, asks
 * once for the accurate tiles of the face in view (requestPanoramaAccurate).
 *
 * Arrows lie on a ring on the ground below the camera: an arrow with heading h (relative to the
 * panorama) is drawn at x = w/2 + R sin(h - yaw), y = 0.8 h - R/2 cos(h - yaw), R = min(w, h)/4,
 * and a tap within min(w, h)/10 of it hits it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FACES 6
#define MAX_ITEMS 128
#define PI 3.14159265358979323846

enum { ARROW = 1, LABEL, CUSTOM, PANO };

typedef struct {
    int id;
    int kind;
    float yaw;
    float pitch;
    int width;
    int height;
} Item;

typedef struct {
    jlong id;
    int markId;
    float yaw;
    float pitch;
} Annotation;

typedef struct {
    int width, height;
    unsigned char rgb[3];
    int tiles;              /* bit k set when quarter tile k arrived */
    int requested;          /* accurate tiles already asked for */
} Face;

typedef struct {
    pthread_mutex_t lock;
    jobject callback;
    int width, height;
    float yaw, pitch, zoom;
    Face faces[FACES + 1];  /* numbered from 1 */
    Item items[MAX_ITEMS];
    int itemCount;
    Annotation annotations[MAX_ITEMS];
    int annotationCount;
    int nextId;
    int arrowsShown, labelsShown;
    int hasBottom;
    int animating;
    float targetYaw;
    long frames;
} Engine;

#define ENGINE(p) ((Engine *) (intptr_t) (p))
#define FN(name) Java_com_nordafen_streetview_opengl_engine_GLStreetViewEngine_##name

static float wrap360(float a) {
    a = fmodf(a, 360.0f);
    return a < 0 ? a + 360.0f : a;
}

static float wrap180(float a) {
    a = wrap360(a);
    return a > 180.0f ? a - 360.0f : a;
}

static float clampf(float v, float lo, float hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

static float fov(Engine *e) {
    return 90.0f / e->zoom;
}

/* The face the camera looks at: 1 front, 2 right, 3 back, 4 left, 5 up, 6 down. */
static int faceInView(Engine *e) {
    if (e->pitch > 45.0f) return 5;
    if (e->pitch < -45.0f) return 6;
    float y = wrap360(e->yaw + 45.0f);
    return 1 + (int) (y / 90.0f) % 4;
}

static int intField(JNIEnv *env, jobject o, jclass c, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    return f ? (*env)->GetIntField(env, o, f) : 0;
}

static float floatField(JNIEnv *env, jobject o, jclass c, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, c, name, "F");
    return f ? (*env)->GetFloatField(env, o, f) : 0.0f;
}

/* Average colour of RGBA pixels. */
static void averageColour(JNIEnv *env, jobject data, jclass c, int w, int h, unsigned char *rgb) {
    jfieldID f = (*env)->GetFieldID(env, c, "imageData", "[B");
    jbyteArray arr = f ? (jbyteArray) (*env)->GetObjectField(env, data, f) : NULL;
    rgb[0] = rgb[1] = rgb[2] = 0;
    if (arr == NULL) return;
    jsize len = (*env)->GetArrayLength(env, arr);
    long n = (long) w * h;
    if (n <= 0 || len < n * 4) return;
    jbyte *px = (*env)->GetByteArrayElements(env, arr, NULL);
    unsigned long long sum[3] = {0, 0, 0};
    for (long i = 0; i < n; i++) {
        sum[0] += (unsigned char) px[i * 4];
        sum[1] += (unsigned char) px[i * 4 + 1];
        sum[2] += (unsigned char) px[i * 4 + 2];
    }
    (*env)->ReleaseByteArrayElements(env, arr, px, JNI_ABORT);
    for (int k = 0; k < 3; k++) rgb[k] = (unsigned char) (sum[k] / n);
}

static int addItem(Engine *e, int kind, float yaw, float pitch, int w, int h) {
    int id = -1;
    pthread_mutex_lock(&e->lock);
    if (e->itemCount < MAX_ITEMS) {
        Item *it = &e->items[e->itemCount++];
        it->id = id = e->nextId++;
        it->kind = kind;
        it->yaw = yaw;
        it->pitch = pitch;
        it->width = w;
        it->height = h;
    }
    pthread_mutex_unlock(&e->lock);
    return id;
}

static jboolean removeItem(Engine *e, int kind, int id) {
    jboolean found = JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < e->itemCount; i++) {
        if (e->items[i].id == id && e->items[i].kind == kind) {
            e->items[i] = e->items[--e->itemCount];
            found = JNI_TRUE;
            break;
        }
    }
    pthread_mutex_unlock(&e->lock);
    return found;
}

static int overlayFromTexture(JNIEnv *env, Engine *e, jobject data, int kind, float yaw, float pitch) {
    jclass c = (*env)->GetObjectClass(env, data);
    return addItem(e, kind, yaw, pitch, intField(env, data, c, "overlayWidth"),
                   intField(env, data, c, "overlayHeight"));
}

JNIEXPORT jlong JNICALL FN(nativeNew)(JNIEnv *env, jclass cls, jint w, jint h, jobject cb) {
    Engine *e = calloc(1, sizeof(Engine));
    pthread_mutex_init(&e->lock, NULL);
    e->callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    e->width = w;
    e->height = h;
    e->zoom = 1.0f;
    e->nextId = 1;
    e->arrowsShown = e->labelsShown = 1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL FN(nativeInvalidate)(JNIEnv *env, jclass cls, jint w, jint h, jlong p) {
    if (!p) return;
    ENGINE(p)->width = w;
    ENGINE(p)->height = h;
}

JNIEXPORT void JNICALL FN(nativeDestroy)(JNIEnv *env, jclass cls, jlong p) {
    Engine *e = ENGINE(p);
    if (!e) return;
    if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

JNIEXPORT jstring JNICALL FN(nativeGetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "streetview stand-in 1.0");
}

JNIEXPORT void JNICALL FN(nativeDrawFrame)(JNIEnv *env, jclass cls, jlong p) {
    Engine *e = ENGINE(p);
    if (!e) return;
    Annotation shown[MAX_ITEMS];
    float xs[MAX_ITEMS], ys[MAX_ITEMS];
    int n = 0, askFace = 0;

    pthread_mutex_lock(&e->lock);
    e->frames++;
    int face = faceInView(e);
    /* Plain drawing: clear to the colour of the face in view, when GL is there at all. */
    void (*clearColor)(float, float, float, float) = dlsym(RTLD_DEFAULT, "glClearColor");
    void (*clear)(unsigned int) = dlsym(RTLD_DEFAULT, "glClear");
    if (clearColor && clear) {
        unsigned char *c = e->faces[face].rgb;
        clearColor(c[0] / 255.0f, c[1] / 255.0f, c[2] / 255.0f, 1.0f);
        clear(0x00004000 | 0x00000100); /* colour and depth */
    }
    float half = fov(e) / 2.0f;
    float t = tanf(half * PI / 180.0f);
    for (int i = 0; i < e->annotationCount; i++) {
        Annotation *a = &e->annotations[i];
        float dy = wrap180(a->yaw - e->yaw);
        float dp = a->pitch - e->pitch;
        if (fabsf(dy) >= half || fabsf(dp) >= half) continue;
        xs[n] = e->width / 2.0f + tanf(dy * PI / 180.0f) / t * e->width / 2.0f;
        ys[n] = e->height / 2.0f - tanf(dp * PI / 180.0f) / t * e->height / 2.0f;
        shown[n++] = *a;
    }
    if (e->zoom >= 2.0f && e->faces[face].width > 0 && !e->faces[face].requested) {
        e->faces[face].requested = 1;
        askFace = face;
    }
    pthread_mutex_unlock(&e->lock);

    if (!e->callback) return;
    jclass cb = (*env)->GetObjectClass(env, e->callback);
    jmethodID ann = (*env)->GetMethodID(env, cb, "requestAnnotation", "(JFF)V");
    for (int i = 0; i < n && ann; i++) {
        (*env)->CallVoidMethod(env, e->callback, ann, (jlong) shown[i].markId, xs[i], ys[i]);
    }
    if (askFace) {
        jmethodID acc = (*env)->GetMethodID(env, cb, "requestPanoramaAccurate", "(IIJ)V");
        if (acc) (*env)->CallVoidMethod(env, e->callback, acc, askFace, 0, p);
    }
}

JNIEXPORT void JNICALL FN(nativeSetPanTexture)(JNIEnv *env, jclass cls, jobject data, jlong p) {
    Engine *e = ENGINE(p);
    if (!e || !data) return;
    jclass c = (*env)->GetObjectClass(env, data);
    int face = intField(env, data, c, "face");
    int index = intField(env, data, c, "indexForFace");
    int w = intField(env, data, c, "width");
    int h = intField(env, data, c, "height");
    if (face < 1 || face > FACES) return;
    unsigned char rgb[3];
    averageColour(env, data, c, w, h, rgb);
    pthread_mutex_lock(&e->lock);
    Face *f = &e->faces[face];
    if (index == 0) {
        /* a whole face: a new panorama starts over */
        f->width = w;
        f->height = h;
        memcpy(f->rgb, rgb, 3);
        f->tiles = 0;
        f->requested = 0;
    } else if (index <= 4) {
        f->tiles |= 1 << (index - 1);
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jfloat JNICALL FN(nativeGetYaw)(JNIEnv *env, jclass cls, jlong p) { return p ? ENGINE(p)->yaw : 0; }
JNIEXPORT jfloat JNICALL FN(nativeGetPitch)(JNIEnv *env, jclass cls, jlong p) { return p ? ENGINE(p)->pitch : 0; }
JNIEXPORT jfloat JNICALL FN(nativeGetZoom)(JNIEnv *env, jclass cls, jlong p) { return p ? ENGINE(p)->zoom : 1; }
JNIEXPORT jfloat JNICALL FN(nativeGetFoV)(JNIEnv *env, jclass cls, jlong p) { return p ? fov(ENGINE(p)) : 90; }

JNIEXPORT void JNICALL FN(nativeSetYaw)(JNIEnv *env, jclass cls, jfloat v, jlong p) { if (p) ENGINE(p)->yaw = wrap360(v); }
JNIEXPORT void JNICALL FN(nativeSetPitch)(JNIEnv *env, jclass cls, jfloat v, jlong p) { if (p) ENGINE(p)->pitch = clampf(v, -90, 90); }
JNIEXPORT void JNICALL FN(nativeSetZoom)(JNIEnv *env, jclass cls, jfloat v, jlong p) { if (p) ENGINE(p)->zoom = clampf(v, 1, 4); }
JNIEXPORT void JNICALL FN(nativeSetFoV)(JNIEnv *env, jclass cls, jfloat v, jlong p) {
    if (p && v > 0) ENGINE(p)->zoom = clampf(90.0f / v, 1, 4);
}

JNIEXPORT void JNICALL FN(nativeRotate)(JNIEnv *env, jclass cls, jfloat dYaw, jfloat dPitch, jlong p) {
    if (!p) return;
    ENGINE(p)->yaw = wrap360(ENGINE(p)->yaw + dYaw);
    ENGINE(p)->pitch = clampf(ENGINE(p)->pitch + dPitch, -90, 90);
}

JNIEXPORT void JNICALL FN(nativeRotateWith)(JNIEnv *env, jclass cls, jfloat yaw2, jfloat pitch2,
                                            jfloat yaw, jfloat pitch, jlong p) {
    if (!p) return;
    ENGINE(p)->yaw = wrap360(yaw + yaw2);
    ENGINE(p)->pitch = clampf(pitch + pitch2, -90, 90);
}

JNIEXPORT void JNICALL FN(nativePrepareAnimateForChangePanoWithYaw)(JNIEnv *env, jclass cls, jfloat yaw, jlong p) {
    if (!p) return;
    ENGINE(p)->targetYaw = wrap360(yaw);
    ENGINE(p)->animating = 1;
}

JNIEXPORT jboolean JNICALL FN(nativeIsAnimatingForChangePano)(JNIEnv *env, jclass cls, jlong p) {
    return p && ENGINE(p)->animating ? JNI_TRUE : JNI_FALSE;
}

/* Ends a change of panorama: with the flag the camera turns to the prepared yaw, without it the
 * change is dropped and the camera stays. */
JNIEXPORT void JNICALL FN(nativeExecuteChangePanoWithFlag)(JNIEnv *env, jclass cls, jboolean anim, jlong p) {
    Engine *e = ENGINE(p);
    if (!e || !e->animating) return;
    if (anim) e->yaw = e->targetYaw;
    e->animating = 0;
}

JNIEXPORT jint JNICALL FN(nativeAddArrowOverlay)(JNIEnv *env, jclass cls, jobject data, jfloat heading, jlong p) {
    return p && data ? overlayFromTexture(env, ENGINE(p), data, ARROW, heading, 0) : -1;
}

JNIEXPORT void JNICALL FN(nativeRemoveArraowOverlay)(JNIEnv *env, jclass cls, jint id, jlong p) {
    if (p) removeItem(ENGINE(p), ARROW, id);
}

JNIEXPORT void JNICALL FN(nativeSetRoadArrowOverlayShow)(JNIEnv *env, jclass cls, jboolean show, jlong p) {
    if (p) ENGINE(p)->arrowsShown = show;
}

JNIEXPORT jint JNICALL FN(nativeTouchArrowOverlayForPoint)(JNIEnv *env, jclass cls, jlong p, jfloat x, jfloat y) {
    Engine *e = ENGINE(p);
    if (!e || !e->arrowsShown) return -1;
    float m = e->width < e->height ? e->width : e->height;
    float r = m / 4.0f, best = m / 10.0f;
    int hit = -1;
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < e->itemCount; i++) {
        Item *it = &e->items[i];
        if (it->kind != ARROW) continue;
        float rel = (it->yaw - e->yaw) * PI / 180.0f;
        float ax = e->width / 2.0f + r * sinf(rel);
        float ay = e->height * 0.8f - r / 2.0f * cosf(rel);
        float d = hypotf(x - ax, y - ay);
        if (d <= best) {
            best = d;
            hit = it->id;
        }
    }
    pthread_mutex_unlock(&e->lock);
    return hit;
}

JNIEXPORT jint JNICALL FN(nativeAddRoadNameOverlay)(JNIEnv *env, jclass cls, jobject data, jfloat heading, jlong p) {
    return p && data ? overlayFromTexture(env, ENGINE(p), data, LABEL, heading, 0) : -1;
}

JNIEXPORT jboolean JNICALL FN(nativeRemoveRoadNameOverlay)(JNIEnv *env, jclass cls, jint id, jlong p) {
    return p ? removeItem(ENGINE(p), LABEL, id) : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeSetRoadLabelOverlayShow)(JNIEnv *env, jclass cls, jboolean show, jlong p) {
    if (p) ENGINE(p)->labelsShown = show;
}

JNIEXPORT jint JNICALL FN(nativeAddCustomOverlay)(JNIEnv *env, jclass cls, jobject data, jfloat heading, jlong p) {
    return p && data ? overlayFromTexture(env, ENGINE(p), data, CUSTOM, heading, 0) : -1;
}

JNIEXPORT jboolean JNICALL FN(nativeRemoveCustomOverlay)(JNIEnv *env, jclass cls, jint id, jlong p) {
    return p ? removeItem(ENGINE(p), CUSTOM, id) : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(nativeAddPanoOverlay)(JNIEnv *env, jclass cls, jobject data, jfloat yaw, jfloat pitch, jlong p) {
    return p && data ? overlayFromTexture(env, ENGINE(p), data, PANO, yaw, pitch) : -1;
}

JNIEXPORT jboolean JNICALL FN(nativeSetRemovePanoOverlay)(JNIEnv *env, jclass cls, jint id, jlong p) {
    return p ? removeItem(ENGINE(p), PANO, id) : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeSetPanoRoadBottomOverlay)(JNIEnv *env, jclass cls, jobject data, jlong p) {
    if (p) ENGINE(p)->hasBottom = data != NULL;
}

JNIEXPORT void JNICALL FN(nativeRemoveAllOVerlays)(JNIEnv *env, jclass cls, jlong p) {
    Engine *e = ENGINE(p);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    e->itemCount = 0;
    e->hasBottom = 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jlong JNICALL FN(nativeAdAnnotation)(JNIEnv *env, jclass cls, jobject data, jlong p) {
    Engine *e = ENGINE(p);
    if (!e || !data) return -1;
    jclass c = (*env)->GetObjectClass(env, data);
    jlong id = -1;
    pthread_mutex_lock(&e->lock);
    if (e->annotationCount < MAX_ITEMS) {
        Annotation *a = &e->annotations[e->annotationCount++];
        a->id = id = e->nextId++;
        a->markId = intField(env, data, c, "id");
        a->yaw = floatField(env, data, c, "yaw");
        a->pitch = floatField(env, data, c, "pitch");
    }
    pthread_mutex_unlock(&e->lock);
    return id;
}

JNIEXPORT jboolean JNICALL FN(nativeRemoveAnnotation)(JNIEnv *env, jclass cls, jlong p, jlong id) {
    Engine *e = ENGINE(p);
    jboolean found = JNI_FALSE;
    if (!e) return found;
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < e->annotationCount; i++) {
        if (e->annotations[i].id == id) {
            e->annotations[i] = e->annotations[--e->annotationCount];
            found = JNI_TRUE;
            break;
        }
    }
    pthread_mutex_unlock(&e->lock);
    return found;
}

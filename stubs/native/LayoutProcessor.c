/*
 * Stand-in for libLayoutProcessor, the OCR SDK's on-device layout and text engine
 * (com.lenovo.device.orca.nativelibrary.nativeimpl.NativeLayoutProcessor's native methods).
 * The work is handed on to Tesseract's C API with its English data: text lines, blocks, lines
 * inside a region, words of a line, and blocks as the full-page topics. Images come from disk
 * through Leptonica, or from an android.graphics.Bitmap through its own getWidth, getHeight and
 * getPixels.
 * Boxes go back one row each, as corners [left,top, right,top, right,bottom, left,bottom];
 * words as Pair<int[] corners, String text>.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <unistd.h>

#include <leptonica/allheaders.h>
#include <tesseract/capi.h>

#define FN(name) Java_com_lenovo_device_orca_nativelibrary_nativeimpl_NativeLayoutProcessor_##name

typedef struct {
    TessBaseAPI *api;
    pthread_mutex_t lock;
} Processor;

typedef struct {
    jint *v;
    char **text;
    int n, cap;
} Boxes;

static jfieldID contextField;
static jclass intArrayClass;
static jclass pairClass;
static jmethodID pairInit;

JNIEXPORT void JNICALL FN(nativeSetup)(JNIEnv *env, jclass clazz)
{
    contextField = (*env)->GetFieldID(env, clazz, "mNativeContext", "J");
    intArrayClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "[I"));
    pairClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Pair"));
    pairInit = (*env)->GetMethodID(env, pairClass, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
}

/* modPath by position: detection model, two settings, recognition model, character set, block
 * model. The model files must be readable; the recognition itself uses Tesseract's English data.
 * One Tesseract instance serves all callers in turn, whatever the concurrency asked for. */
JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject thiz, jobjectArray modPath, jint concurrency)
{
    static const int files[] = {0, 3, 4, 5};
    if (modPath == NULL || (*env)->GetArrayLength(env, modPath) < 6)
        return -1;
    for (int i = 0; i < 4; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, modPath, files[i]);
        if (s == NULL)
            return -1;
        const char *path = (*env)->GetStringUTFChars(env, s, NULL);
        int readable = access(path, R_OK) == 0;
        (*env)->ReleaseStringUTFChars(env, s, path);
        if (!readable)
            return -1;
    }
    if ((*env)->GetLongField(env, thiz, contextField) != 0)
        return 0;
    Processor *p = calloc(1, sizeof(Processor));
    p->api = TessBaseAPICreate();
    if (TessBaseAPIInit3(p->api, NULL, "eng") != 0) {
        TessBaseAPIDelete(p->api);
        free(p);
        return -2;
    }
    TessBaseAPISetVariable(p->api, "user_defined_dpi", "300");
    pthread_mutex_init(&p->lock, NULL);
    (*env)->SetLongField(env, thiz, contextField, (jlong)(intptr_t)p);
    return 0;
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jobject thiz)
{
    Processor *p = (Processor *)(intptr_t)(*env)->GetLongField(env, thiz, contextField);
    if (p == NULL)
        return;
    (*env)->SetLongField(env, thiz, contextField, 0);
    pthread_mutex_lock(&p->lock);
    TessBaseAPIEnd(p->api);
    TessBaseAPIDelete(p->api);
    pthread_mutex_unlock(&p->lock);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

static Processor *processor(JNIEnv *env, jobject thiz)
{
    Processor *p = (Processor *)(intptr_t)(*env)->GetLongField(env, thiz, contextField);
    if (p == NULL)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "LayoutProcessor not initialised");
    return p;
}

static PIX *readPath(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, s, NULL);
    PIX *pix = pixRead(path);
    (*env)->ReleaseStringUTFChars(env, s, path);
    return pix;
}

/* ARGB pixels through Bitmap.getPixels, laid over white where they are transparent. */
static PIX *readBitmap(JNIEnv *env, jobject bmp)
{
    if (bmp == NULL)
        return NULL;
    jclass c = (*env)->GetObjectClass(env, bmp);
    jint w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0)
        return NULL;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    PIX *pix = pixCreate(w, h, 32);
    l_uint32 *data = pixGetData(pix);
    l_int32 wpl = pixGetWpl(pix);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            uint32_t v = (uint32_t)argb[y * w + x];
            int a = v >> 24, white = 255 * (255 - a);
            composeRGBPixel((((v >> 16) & 0xff) * a + white) / 255, (((v >> 8) & 0xff) * a + white) / 255,
                            ((v & 0xff) * a + white) / 255, data + y * wpl + x);
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
    return pix;
}

static void addBox(Boxes *b, int l, int t, int r, int bottom, char *text)
{
    if (b->n == b->cap) {
        b->cap = b->cap ? b->cap * 2 : 16;
        b->v = realloc(b->v, sizeof(jint) * 8 * b->cap);
        b->text = realloc(b->text, sizeof(char *) * b->cap);
    }
    jint *row = b->v + 8 * b->n;
    row[0] = l, row[1] = t, row[2] = r, row[3] = t, row[4] = r, row[5] = bottom, row[6] = l, row[7] = bottom;
    b->text[b->n++] = text;
}

static void freeBoxes(Boxes *b)
{
    for (int i = 0; i < b->n; i++)
        if (b->text[i])
            TessDeleteText(b->text[i]);
    free(b->v);
    free(b->text);
}

static jintArray corners(JNIEnv *env, const jint *row)
{
    jintArray a = (*env)->NewIntArray(env, 8);
    (*env)->SetIntArrayRegion(env, a, 0, 8, row);
    return a;
}

static jobjectArray toRows(JNIEnv *env, Boxes *b)
{
    jobjectArray rows = (*env)->NewObjectArray(env, b->n, intArrayClass, NULL);
    for (int i = 0; rows && i < b->n; i++) {
        jintArray a = corners(env, b->v + 8 * i);
        (*env)->SetObjectArrayElement(env, rows, i, a);
        (*env)->DeleteLocalRef(env, a);
    }
    freeBoxes(b);
    return rows;
}

static jobjectArray toPairs(JNIEnv *env, Boxes *b)
{
    jobjectArray pairs = (*env)->NewObjectArray(env, b->n, pairClass, NULL);
    for (int i = 0; pairs && i < b->n; i++) {
        jintArray a = corners(env, b->v + 8 * i);
        jstring s = (*env)->NewStringUTF(env, b->text[i]);
        jobject pair = (*env)->NewObject(env, pairClass, pairInit, a, s);
        (*env)->SetObjectArrayElement(env, pairs, i, pair);
        (*env)->DeleteLocalRef(env, pair);
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, a);
    }
    freeBoxes(b);
    return pairs;
}

/* The bounding rectangle of x,y pairs, clipped to the image; 0 when nothing of it is left. */
static int boundsOf(const jint *v, int len, PIX *pix, int rect[4])
{
    if (v == NULL || len < 2)
        return 0;
    rect[0] = rect[2] = v[0];
    rect[1] = rect[3] = v[1];
    for (int i = 2; i + 1 < len; i += 2) {
        if (v[i] < rect[0]) rect[0] = v[i];
        if (v[i] > rect[2]) rect[2] = v[i];
        if (v[i + 1] < rect[1]) rect[1] = v[i + 1];
        if (v[i + 1] > rect[3]) rect[3] = v[i + 1];
    }
    if (rect[0] < 0) rect[0] = 0;
    if (rect[1] < 0) rect[1] = 0;
    if (rect[2] > (int)pixGetWidth(pix)) rect[2] = pixGetWidth(pix);
    if (rect[3] > (int)pixGetHeight(pix)) rect[3] = pixGetHeight(pix);
    return rect[2] > rect[0] && rect[3] > rect[1];
}

static int regionRect(JNIEnv *env, jintArray region, PIX *pix, int rect[4])
{
    if (region == NULL)
        return 0;
    jint len = (*env)->GetArrayLength(env, region);
    jint *v = (*env)->GetIntArrayElements(env, region, NULL);
    int ok = boundsOf(v, len, pix, rect);
    (*env)->ReleaseIntArrayElements(env, region, v, JNI_ABORT);
    return ok;
}

static int isText(TessPolyBlockType t)
{
    return t == PT_FLOWING_TEXT || t == PT_HEADING_TEXT || t == PT_PULLOUT_TEXT || t == PT_TABLE ||
           t == PT_VERTICAL_TEXT || t == PT_CAPTION_TEXT || t == PT_INLINE_EQUATION;
}

static void prepare(TessBaseAPI *api, PIX *pix, TessPageSegMode mode, const int *rect)
{
    TessBaseAPISetPageSegMode(api, mode);
    TessBaseAPISetImage2(api, pix);
    if (rect)
        TessBaseAPISetRectangle(api, rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
}

/* Layout analysis only: the boxes of the text blocks' elements at one level. */
static void layout(Processor *p, PIX *pix, TessPageSegMode mode, const int *rect, TessPageIteratorLevel level, Boxes *out)
{
    int l, t, r, b;
    pthread_mutex_lock(&p->lock);
    prepare(p->api, pix, mode, rect);
    TessPageIterator *it = TessBaseAPIAnalyseLayout(p->api);
    if (it) {
        do {
            if (isText(TessPageIteratorBlockType(it)) && TessPageIteratorBoundingBox(it, level, &l, &t, &r, &b))
                addBox(out, l, t, r, b, NULL);
        } while (TessPageIteratorNext(it, level));
        TessPageIteratorDelete(it);
    }
    TessBaseAPIClear(p->api);
    pthread_mutex_unlock(&p->lock);
}

/* Recognition: each word's box and text. */
static void words(Processor *p, PIX *pix, TessPageSegMode mode, const int *rect, Boxes *out)
{
    int l, t, r, b;
    pthread_mutex_lock(&p->lock);
    prepare(p->api, pix, mode, rect);
    if (TessBaseAPIRecognize(p->api, NULL) == 0) {
        TessResultIterator *it = TessBaseAPIGetIterator(p->api);
        if (it) {
            do {
                char *text = TessResultIteratorGetUTF8Text(it, RIL_WORD);
                if (text && *text && TessPageIteratorBoundingBox(TessResultIteratorGetPageIterator(it), RIL_WORD, &l, &t, &r, &b))
                    addBox(out, l, t, r, b, text);
                else if (text)
                    TessDeleteText(text);
            } while (TessResultIteratorNext(it, RIL_WORD));
            TessResultIteratorDelete(it);
        }
    }
    TessBaseAPIClear(p->api);
    pthread_mutex_unlock(&p->lock);
}

static PIX *image(JNIEnv *env, jobject thiz, jobject img, int fromPath, Processor **p)
{
    *p = processor(env, thiz);
    if (*p == NULL)
        return NULL;
    return fromPath ? readPath(env, img) : readBitmap(env, img);
}

static jobjectArray textLines(JNIEnv *env, jobject thiz, jobject img, int fromPath)
{
    Processor *p;
    Boxes out = {0};
    PIX *pix = image(env, thiz, img, fromPath, &p);
    if (pix == NULL)
        return NULL;
    layout(p, pix, PSM_AUTO, NULL, RIL_TEXTLINE, &out);
    pixDestroy(&pix);
    return toRows(env, &out);
}

/* Text blocks; given lines, only the blocks holding the centre of one of them. */
static jobjectArray textBlocks(JNIEnv *env, jobject thiz, jobject img, int fromPath, jobjectArray lines)
{
    Processor *p;
    Boxes out = {0}, kept = {0};
    PIX *pix = image(env, thiz, img, fromPath, &p);
    if (pix == NULL)
        return NULL;
    layout(p, pix, PSM_AUTO, NULL, RIL_BLOCK, &out);
    jsize count = lines ? (*env)->GetArrayLength(env, lines) : 0;
    for (int i = 0; i < out.n; i++) {
        const jint *box = out.v + 8 * i;
        int keep = lines == NULL;
        for (jsize j = 0; j < count && !keep; j++) {
            jintArray row = (*env)->GetObjectArrayElement(env, lines, j);
            int rect[4];
            if (row && regionRect(env, row, pix, rect)) {
                int cx = (rect[0] + rect[2]) / 2, cy = (rect[1] + rect[3]) / 2;
                keep = cx >= box[0] && cx <= box[2] && cy >= box[1] && cy <= box[5];
            }
            (*env)->DeleteLocalRef(env, row);
        }
        if (keep)
            addBox(&kept, box[0], box[1], box[2], box[5], NULL);
    }
    freeBoxes(&out);
    pixDestroy(&pix);
    return toRows(env, &kept);
}

static jobjectArray linesInRegion(JNIEnv *env, jobject thiz, jobject img, int fromPath, jintArray region)
{
    Processor *p;
    Boxes out = {0};
    int rect[4];
    PIX *pix = image(env, thiz, img, fromPath, &p);
    if (pix == NULL)
        return NULL;
    if (regionRect(env, region, pix, rect))
        layout(p, pix, PSM_SINGLE_BLOCK, rect, RIL_TEXTLINE, &out);
    pixDestroy(&pix);
    return toRows(env, &out);
}

/* Words with their text; a region, when given, is read as one line, with a margin of a quarter of
 * its height around it. No words: an empty array. */
static jobjectArray pageWords(JNIEnv *env, jobject thiz, jobject img, int fromPath, jintArray region)
{
    Processor *p;
    Boxes out = {0};
    int rect[4];
    PIX *pix = image(env, thiz, img, fromPath, &p);
    if (p == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    if (pix != NULL) {
        if (region == NULL)
            words(p, pix, PSM_AUTO, NULL, &out);
        else if (regionRect(env, region, pix, rect)) {
            int margin = (rect[3] - rect[1]) / 4;
            jint padded[4] = {rect[0] - margin, rect[1] - margin, rect[2] + margin, rect[3] + margin};
            boundsOf(padded, 4, pix, rect);
            words(p, pix, PSM_SINGLE_LINE, rect, &out);
        }
        pixDestroy(&pix);
    }
    return toPairs(env, &out);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextLine__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path)
{
    return textLines(env, thiz, path, 1);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextLine__Landroid_graphics_Bitmap_2)(JNIEnv *env, jobject thiz, jobject bmp)
{
    return textLines(env, thiz, bmp, 0);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextRegion__Ljava_lang_String_2_3_3I)(JNIEnv *env, jobject thiz, jstring path, jobjectArray lines)
{
    return textBlocks(env, thiz, path, 1, lines);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextRegion__Landroid_graphics_Bitmap_2_3_3I)(JNIEnv *env, jobject thiz, jobject bmp, jobjectArray lines)
{
    return textBlocks(env, thiz, bmp, 0, lines);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextLineInRegion__Ljava_lang_String_2_3I)(JNIEnv *env, jobject thiz, jstring path, jintArray region)
{
    return linesInRegion(env, thiz, path, 1, region);
}

JNIEXPORT jobjectArray JNICALL FN(detectTextLineInRegion__Landroid_graphics_Bitmap_2_3I)(JNIEnv *env, jobject thiz, jobject bmp, jintArray region)
{
    return linesInRegion(env, thiz, bmp, 0, region);
}

JNIEXPORT jobjectArray JNICALL FN(processFullPageTopic__Landroid_graphics_Bitmap_2)(JNIEnv *env, jobject thiz, jobject bmp)
{
    return textBlocks(env, thiz, bmp, 0, NULL);
}

JNIEXPORT jobjectArray JNICALL FN(processFullPageTopic__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path)
{
    return textBlocks(env, thiz, path, 1, NULL);
}

JNIEXPORT jobjectArray JNICALL FN(processFullPageText__Landroid_graphics_Bitmap_2)(JNIEnv *env, jobject thiz, jobject bmp)
{
    return pageWords(env, thiz, bmp, 0, NULL);
}

JNIEXPORT jobjectArray JNICALL FN(processFullPageText__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path)
{
    return pageWords(env, thiz, path, 1, NULL);
}

JNIEXPORT jobjectArray JNICALL FN(processLinePrintText__Ljava_lang_String_2_3I)(JNIEnv *env, jobject thiz, jstring path, jintArray region)
{
    return pageWords(env, thiz, path, 1, region);
}

JNIEXPORT jobjectArray JNICALL FN(processLinePrintText__Landroid_graphics_Bitmap_2_3I)(JNIEnv *env, jobject thiz, jobject bmp, jintArray region)
{
    return pageWords(env, thiz, bmp, 0, region);
}

/*
 * Stand-in for the maker's native library "usbcontrolencrypt" behind every native method of
 * com.valsadex.usbcontrolencrypt.UsbControlEncryptManager: an emulated OTG HID encrypted disk whose state
 * (password, hint, fingerprint users, lock state, licence area) lives in this process's memory. Its kind,
 * disk count, the finger on its sensor and its storage folder are read from com.jni.EmulatedDisk.
 * The chip reports no private flash, so the app's licence check stays in force.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/statvfs.h>
#include <pthread.h>

#define SLOTS 6
#define KIND_PLAIN 0
#define KIND_FINGERPRINT 2

struct user { int used, id, type, finger; char name[64]; jbyte md5[32]; int md5len; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *log_file;
static int has_pw, unlocked, fp_mode, rw_protect;
static char password[64], remark[128], area1024[1025];
static jbyte licence[256];
static struct user users[SLOTS];

static void logmsg(const char *fmt, ...) {
    if (!log_file) return;
    va_list ap;
    va_start(ap, fmt);
    vfprintf(log_file, fmt, ap);
    va_end(ap);
    fputc('\n', log_file);
    fflush(log_file);
}

static jclass disk_class(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "com/jni/EmulatedDisk");
    if (!c) (*env)->ExceptionClear(env);
    return c;
}

static jint disk_int(JNIEnv *env, const char *name) {
    jclass c = disk_class(env);
    if (!c) return 0;
    jint v = (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, name, "I"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void copy_jbytes(JNIEnv *env, jbyteArray a, char *out, size_t size) {
    out[0] = 0;
    if (!a) return;
    jsize n = (*env)->GetArrayLength(env, a);
    if ((size_t) n >= size) n = size - 1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
    out[n] = 0;
}

static jstring call_string(JNIEnv *env, jobject o, const char *method) {
    jclass c = (*env)->GetObjectClass(env, o);
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, method, "()Ljava/lang/String;"));
    return s ? s : (*env)->NewStringUTF(env, "");
}

static jint call_int(JNIEnv *env, jobject o, const char *method) {
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, method, "()I"));
}

static void set_field(JNIEnv *env, jobject o, const char *name, const char *sig, jvalue v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    switch (sig[0]) {
        case 'I': (*env)->SetIntField(env, o, f, v.i); break;
        case 'B': (*env)->SetByteField(env, o, f, v.b); break;
        default: (*env)->SetObjectField(env, o, f, v.l); break;
    }
}

static jobject get_object(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
}

static void put_bytes(JNIEnv *env, jobject o, const char *field, const char *text) {
    jbyteArray a = (jbyteArray) get_object(env, o, field, "[B");
    jsize n = (*env)->GetArrayLength(env, a);
    jsize len = (jsize) strlen(text);
    (*env)->SetByteArrayRegion(env, a, 0, len < n ? len : n, (const jbyte *) text);
}

static int is_fingerprint(JNIEnv *env) { return disk_int(env, "kind") == KIND_FINGERPRINT; }

static int find_user(int id) {
    for (int i = 0; i < SLOTS; i++) if (users[i].used && users[i].id == id) return i;
    return -1;
}

static int free_slot(int id) {
    int i = find_user(id);
    if (i >= 0) return i;
    for (i = 0; i < SLOTS; i++) if (!users[i].used) return i;
    return -1;
}

static int finger_match(JNIEnv *env) {
    int finger = disk_int(env, "fingerOnSensor");
    if (finger < 0) return -1;
    for (int i = 0; i < SLOTS; i++) if (users[i].used && users[i].finger == finger) return i;
    return -1;
}

#define M(ret, name) JNIEXPORT ret JNICALL Java_com_valsadex_usbcontrolencrypt_UsbControlEncryptManager_##name

M(void, vsOpenLog)(JNIEnv *env, jobject self, jstring path) {
    char p[512];
    copy_jstring(env, path, p, sizeof(p) - 24);
    strcat(p, "/usbcontrolencrypt.log");
    pthread_mutex_lock(&lock);
    if (log_file) fclose(log_file);
    log_file = fopen(p, "a");
    logmsg("vsOpenLog %s", p);
    pthread_mutex_unlock(&lock);
}

M(void, vsCloseLog)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    logmsg("vsCloseLog");
    if (log_file) fclose(log_file);
    log_file = NULL;
    pthread_mutex_unlock(&lock);
}

M(jboolean, vsInitFP)(JNIEnv *env, jobject self, jobject param, jobject info, jobject chip) {
    jobject dev = param ? get_object(env, param, "devService", "Landroid/hardware/usb/UsbDevice;") : NULL;
    if (!dev || !info || !chip) { logmsg("vsInitFP no device"); return JNI_FALSE; }
    jvalue v;
    v.l = call_string(env, dev, "getManufacturerName"); set_field(env, info, "manufacture", "Ljava/lang/String;", v);
    v.l = call_string(env, dev, "getProductName"); set_field(env, info, "modelName", "Ljava/lang/String;", v);
    v.l = call_string(env, dev, "getSerialNumber"); set_field(env, info, "sn", "Ljava/lang/String;", v);
    jint vid = call_int(env, dev, "getVendorId"), pid = call_int(env, dev, "getProductId");
    v.i = vid; set_field(env, info, "vid", "I", v); set_field(env, chip, "vid", "I", v);
    v.i = pid; set_field(env, info, "pid", "I", v); set_field(env, chip, "pid", "I", v);
    v.b = 3; set_field(env, chip, "usbSpeed", "B", v);
    v.b = 0; set_field(env, chip, "supportPrivateFlash", "B", v);
    v.b = 1; set_field(env, chip, "initState", "B", v);
    put_bytes(env, chip, "icType", "EMUHID01");
    put_bytes(env, chip, "factory", "EasyStor");
    put_bytes(env, chip, "product", "HID Disk");
    put_bytes(env, chip, "sn", "0123456789AB");
    jbyte fw[4] = {1, 0, 2, 3};
    (*env)->SetByteArrayRegion(env, (jbyteArray) get_object(env, chip, "fwVersion", "[B"), 0, 4, fw);
    jobject funs = get_object(env, chip, "funs", "Lcom/valsadex/usbcontrolencrypt/ChipInfoUc$Function;");
    int kind = disk_int(env, "kind");
    v.b = kind == KIND_PLAIN ? -1 : (kind == KIND_FINGERPRINT ? 0 : 1); set_field(env, funs, "encryptType", "B", v);
    v.b = (jbyte) disk_int(env, "diskCount"); set_field(env, funs, "lunNum", "B", v);
    v.b = 0; set_field(env, funs, "supportPartition", "B", v);
    pthread_mutex_lock(&lock);
    unlocked = 0;
    fp_mode = 0;
    logmsg("vsInitFP vid=%04x pid=%04x kind=%d", vid, pid, kind);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

M(void, vsExitFP)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    unlocked = 0;
    fp_mode = 0;
    logmsg("vsExitFP");
    pthread_mutex_unlock(&lock);
}

M(jboolean, vsEnterFPMode)(JNIEnv *env, jobject self, jint timeout) {
    if (!is_fingerprint(env)) return JNI_FALSE;
    fp_mode = 1;
    logmsg("vsEnterFPMode %d", timeout);
    return JNI_TRUE;
}

M(jboolean, vsExitFPMode)(JNIEnv *env, jobject self) {
    fp_mode = 0;
    return JNI_TRUE;
}

M(jboolean, vsIsFingerOnSensor)(JNIEnv *env, jobject self) {
    return is_fingerprint(env) && disk_int(env, "fingerOnSensor") >= 0 ? JNI_TRUE : JNI_FALSE;
}

M(jobject, vsListUsers)(JNIEnv *env, jobject self) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jclass fpClass = (*env)->FindClass(env, "com/valsadex/usbcontrolencrypt/vsFingerPrint");
    jmethodID ctor = (*env)->GetMethodID(env, fpClass, "<init>", "(IILjava/lang/String;[B)V");
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++) {
        if (!users[i].used) continue;
        jbyteArray md5 = (*env)->NewByteArray(env, 32);
        (*env)->SetByteArrayRegion(env, md5, 0, 32, users[i].md5);
        jobject fp = (*env)->NewObject(env, fpClass, ctor, users[i].id, users[i].type, (*env)->NewStringUTF(env, users[i].name), md5);
        (*env)->CallBooleanMethod(env, list, add, fp);
    }
    pthread_mutex_unlock(&lock);
    return list;
}

M(jint, vsEnrollNewUser)(JNIEnv *env, jobject self, jint id, jbyteArray name, jbyteArray masn, jbyteArray tmpl, jint type) {
    int finger = disk_int(env, "fingerOnSensor");
    if (!is_fingerprint(env) || finger < 0) return -1;
    pthread_mutex_lock(&lock);
    int i = free_slot(id);
    if (i >= 0) {
        memset(&users[i], 0, sizeof(users[i]));
        users[i].used = 1;
        users[i].id = id;
        users[i].type = type;
        users[i].finger = finger;
        copy_jbytes(env, name, users[i].name, sizeof(users[i].name));
        if (!users[i].name[0]) snprintf(users[i].name, sizeof(users[i].name), "Finger%d", id + 1);
        logmsg("vsEnrollNewUser id=%d", id);
    }
    pthread_mutex_unlock(&lock);
    return i >= 0 ? 0 : -1;
}

static int edit_user(JNIEnv *env, jobject fp, int add) {
    if (!fp || !is_fingerprint(env)) return -1;
    jclass c = (*env)->GetObjectClass(env, fp);
    int id = (*env)->GetIntField(env, fp, (*env)->GetFieldID(env, c, "id", "I"));
    int type = (*env)->GetIntField(env, fp, (*env)->GetFieldID(env, c, "type", "I"));
    char name[64];
    copy_jstring(env, (jstring) get_object(env, fp, "name", "Ljava/lang/String;"), name, sizeof(name));
    if (!name[0]) return -1;
    pthread_mutex_lock(&lock);
    int i = add ? free_slot(id) : find_user(id);
    if (i >= 0) {
        if (add) {
            memset(&users[i], 0, sizeof(users[i]));
            jbyteArray md5 = (jbyteArray) get_object(env, fp, "md5", "[B");
            users[i].md5len = md5 ? (*env)->GetArrayLength(env, md5) : 0;
            if (users[i].md5len > 32) users[i].md5len = 32;
            if (md5) (*env)->GetByteArrayRegion(env, md5, 0, users[i].md5len, users[i].md5);
            users[i].finger = users[i].md5len > 0 ? users[i].md5[0] : -2;
            users[i].used = 1;
            users[i].id = id;
        }
        users[i].type = type;
        snprintf(users[i].name, sizeof(users[i].name), "%s", name);
    }
    pthread_mutex_unlock(&lock);
    return i >= 0 ? 0 : -1;
}

M(jint, vsEditOneUser)(JNIEnv *env, jobject self, jobject fp) { return edit_user(env, fp, 0); }

M(jint, vsAddNewUser)(JNIEnv *env, jobject self, jobject fp) { return edit_user(env, fp, 1); }

static int erase(int id) {
    pthread_mutex_lock(&lock);
    int i = find_user(id);
    if (i >= 0) users[i].used = 0;
    pthread_mutex_unlock(&lock);
    return i >= 0 ? 0 : -1;
}

M(jint, vsDeleteOneUser)(JNIEnv *env, jobject self, jobject fp) {
    if (!fp) return -1;
    jclass c = (*env)->GetObjectClass(env, fp);
    return erase((*env)->GetIntField(env, fp, (*env)->GetFieldID(env, c, "id", "I")));
}

M(jint, vsEraseOneUserFP)(JNIEnv *env, jobject self, jint id) { return erase(id); }

M(jint, vsDeleteAllUser)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    memset(users, 0, sizeof(users));
    pthread_mutex_unlock(&lock);
    return 0;
}

M(jint, vsMachUserFP)(JNIEnv *env, jobject self, jbyteArray state, jbyteArray name) {
    if (!is_fingerprint(env)) return -1;
    pthread_mutex_lock(&lock);
    int i = finger_match(env);
    if (i >= 0) {
        unlocked = 1;
        jbyte st = 2;
        if (state && (*env)->GetArrayLength(env, state) > 0) (*env)->SetByteArrayRegion(env, state, 0, 1, &st);
        if (name) {
            jsize n = (*env)->GetArrayLength(env, name), len = (jsize) strlen(users[i].name);
            (*env)->SetByteArrayRegion(env, name, 0, len < n ? len : n, (const jbyte *) users[i].name);
        }
        logmsg("vsMachUserFP matched id=%d", users[i].id);
    }
    pthread_mutex_unlock(&lock);
    return i >= 0 ? 0 : -1;
}

/* state 0: no password, 1: password set and locked, 2: unlocked */
M(jint, vsGetEncryptState)(JNIEnv *env, jobject self, jbyteArray out) {
    if (!out || (*env)->GetArrayLength(env, out) < 1) return -1;
    jbyte st = has_pw ? (unlocked ? 2 : 1) : 0;
    (*env)->SetByteArrayRegion(env, out, 0, 1, &st);
    return 0;
}

M(jint, vsSetPassword)(JNIEnv *env, jobject self, jstring psw) {
    char p[64];
    copy_jstring(env, psw, p, sizeof(p));
    if (disk_int(env, "kind") == KIND_PLAIN || !p[0]) return -1;
    pthread_mutex_lock(&lock);
    strcpy(password, p);
    has_pw = 1;
    unlocked = 1;
    logmsg("vsSetPassword");
    pthread_mutex_unlock(&lock);
    return 0;
}

static int same_password(JNIEnv *env, jstring psw) {
    char p[64];
    copy_jstring(env, psw, p, sizeof(p));
    return has_pw && strcmp(p, password) == 0;
}

M(jint, vsVerifyPassword)(JNIEnv *env, jobject self, jstring psw) {
    pthread_mutex_lock(&lock);
    int ok = same_password(env, psw);
    if (ok) unlocked = 1;
    logmsg("vsVerifyPassword %s", ok ? "ok" : "wrong");
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

M(jint, vsGetPassWord)(JNIEnv *env, jobject self, jbyteArray out) {
    if (!has_pw || !out) return -1;
    jsize n = (*env)->GetArrayLength(env, out), len = (jsize) strlen(password);
    (*env)->SetByteArrayRegion(env, out, 0, len < n ? len : n, (const jbyte *) password);
    return 0;
}

M(jint, vsCheckPassword)(JNIEnv *env, jobject self, jstring psw) {
    return same_password(env, psw) ? 0 : -1;
}

M(jint, vsChangePassWord)(JNIEnv *env, jobject self, jstring oldPwd, jstring newPwd) {
    char p[64];
    copy_jstring(env, newPwd, p, sizeof(p));
    if (!same_password(env, oldPwd) || !p[0]) return -1;
    pthread_mutex_lock(&lock);
    strcpy(password, p);
    unlocked = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

M(jint, vsClearPassword)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    has_pw = 0;
    password[0] = 0;
    remark[0] = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

M(jint, vsWriteLicenseBuf)(JNIEnv *env, jobject self, jbyteArray buf, jint len) {
    if (!buf || len < 0) return -1;
    if (len > 256) len = 256;
    memset(licence, 0, sizeof(licence));
    (*env)->GetByteArrayRegion(env, buf, 0, len, licence);
    return 0;
}

M(jint, vsReadLicenseBuf)(JNIEnv *env, jobject self, jbyteArray buf, jint len) {
    if (!buf || len < 0) return -1;
    if (len > 256) len = 256;
    (*env)->SetByteArrayRegion(env, buf, 0, len, licence);
    return 0;
}

M(jstring, vsGetPWDRemark)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, remark);
}

M(jboolean, vsSetPWDRemark)(JNIEnv *env, jobject self, jstring text) {
    pthread_mutex_lock(&lock);
    copy_jstring(env, text, remark, sizeof(remark));
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

M(jint, vsWrite1024)(JNIEnv *env, jobject self, jstring sn) {
    copy_jstring(env, sn, area1024, sizeof(area1024));
    return 0;
}

M(jint, vsRead1024)(JNIEnv *env, jobject self, jbyteArray out) {
    if (!out) return -1;
    jsize n = (*env)->GetArrayLength(env, out), len = (jsize) strlen(area1024);
    (*env)->SetByteArrayRegion(env, out, 0, len < n ? len : n, (const jbyte *) area1024);
    return 0;
}

M(jlong, vsGetDiskCapacity)(JNIEnv *env, jobject self) {
    jclass c = disk_class(env);
    if (!c) return 0;
    char root[512];
    copy_jstring(env, (jstring) (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "storageRoot", "Ljava/lang/String;")), root, sizeof(root));
    struct statvfs st;
    if (statvfs(root, &st) != 0 && statvfs("/", &st) != 0) return 0;
    return (jlong) st.f_blocks * (jlong) st.f_frsize;
}

M(jboolean, vsResetUSB)(JNIEnv *env, jobject self) {
    logmsg("vsResetUSB");
    return JNI_TRUE;
}

M(jboolean, vsConfigureDevice)(JNIEnv *env, jobject self, jbyteArray config) {
    return config ? JNI_TRUE : JNI_FALSE;
}

M(jint, vsConfigureDeviceGetReadWriteProtection)(JNIEnv *env, jobject self) {
    return rw_protect;
}

M(jboolean, vsConfigureDeviceSetReadWriteProtection)(JNIEnv *env, jobject self, jint status) {
    rw_protect = status;
    return JNI_TRUE;
}

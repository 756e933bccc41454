/*
 * JniUtil: the native half of com.taltetro.cloud.pos.util.CloudUtil.
 * Session state lives in memory (like the original, the re-login logic relies on it being
 * empty after a restart). Encrypt/UsrEncrypt give upper-case hex of the UTF-8 text XOR-ed
 * with a key stream; the backend stand-in (stubs/) shares the scheme and reverses it.
 * Encrypt uses the fixed application key, UsrEncrypt the tenant key set by SetUserKey.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define APP_KEY "TaltetroCloudPos"
#define APP_NAME "com.taltetro.cloud.pos"
#define PKV_TEXT "TCPOS-2.0"
#define BASIC_EDITION 1
#define MAX_DATA 32

static char *shakehands, *tenantCode, *branchCode, *operatorCode, *userKey, *checkCode;
static char *dataKeys[MAX_DATA], *dataValues[MAX_DATA];

#define FN(name) Java_com_taltetro_cloud_pos_util_CloudUtil_##name

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

/* replaces *slot with a copy of the Java string; returns 0 for null */
static int keep(JNIEnv *env, char **slot, jstring value) {
    if (value == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, value, NULL);
    free(*slot);
    *slot = strdup(c);
    (*env)->ReleaseStringUTFChars(env, value, c);
    return 1;
}

/* the key stream: key byte XOR position, so equal characters don't give equal pairs */
static jstring cipher(JNIEnv *env, jstring source, const char *key) {
    if (source == NULL) return str(env, "");
    const char *s = (*env)->GetStringUTFChars(env, source, NULL);
    size_t n = strlen(s), k = strlen(key);
    char *out = malloc(n * 2 + 1);
    for (size_t i = 0; i < n; i++)
        sprintf(out + i * 2, "%02X", (unsigned char) (s[i] ^ key[i % k] ^ (i * 7 & 0xff)));
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, source, s);
    jstring r = str(env, out);
    free(out);
    return r;
}

JNIEXPORT jint JNICALL FN(doInit)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jstring JNICALL FN(helloString)(JNIEnv *env, jobject self) { return str(env, "Hello from JniUtil"); }
JNIEXPORT jint JNICALL FN(GetEdition)(JNIEnv *env, jobject self) { return BASIC_EDITION; }
JNIEXPORT jstring JNICALL FN(AppName)(JNIEnv *env, jobject self) { return str(env, APP_NAME); }
JNIEXPORT jstring JNICALL FN(PKV)(JNIEnv *env, jobject self) { return str(env, PKV_TEXT); }
JNIEXPORT jstring JNICALL FN(AlipayVersion)(JNIEnv *env, jobject self) { return str(env, "1.0"); }

JNIEXPORT jstring JNICALL FN(RequestSessionKey)(JNIEnv *env, jobject self) { return str(env, checkCode); }
JNIEXPORT jstring JNICALL FN(RequestTenantCode)(JNIEnv *env, jobject self) { return str(env, tenantCode); }
JNIEXPORT jstring JNICALL FN(RequestShakehands)(JNIEnv *env, jobject self) { return str(env, shakehands); }

JNIEXPORT jboolean JNICALL FN(SetUserKey)(JNIEnv *env, jobject self, jstring v) { return keep(env, &userKey, v); }
JNIEXPORT jboolean JNICALL FN(SetTenantCode)(JNIEnv *env, jobject self, jstring v) { return keep(env, &tenantCode, v); }
JNIEXPORT jboolean JNICALL FN(SetBranchCode)(JNIEnv *env, jobject self, jstring v) { return keep(env, &branchCode, v); }
JNIEXPORT jboolean JNICALL FN(SetOperatorCode)(JNIEnv *env, jobject self, jstring v) { return keep(env, &operatorCode, v); }
JNIEXPORT jboolean JNICALL FN(SetCheckCode)(JNIEnv *env, jobject self, jstring v) { return keep(env, &checkCode, v); }

/* the shakehands token is "<TenantCode>\t<nonce>": it also gives the tenant code, and a new
   handshake ends the old session */
JNIEXPORT jboolean JNICALL FN(SetShakehands)(JNIEnv *env, jobject self, jstring v) {
    if (!keep(env, &shakehands, v) || !*shakehands) return JNI_FALSE;
    char *tab = strchr(shakehands, '\t');
    free(tenantCode);
    tenantCode = tab ? strndup(shakehands, tab - shakehands) : strdup(shakehands);
    free(checkCode);
    checkCode = NULL;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL FN(Encrypt)(JNIEnv *env, jobject self, jstring s) { return cipher(env, s, APP_KEY); }
JNIEXPORT jstring JNICALL FN(UsrEncrypt)(JNIEnv *env, jobject self, jstring s) {
    return cipher(env, s, userKey && *userKey ? userKey : APP_KEY);
}
/* the legacy pay server's request_data: AliUtil passes partner, trade number and amount, in that order */
JNIEXPORT jstring JNICALL FN(AlipayEncrypt)(JNIEnv *env, jobject self, jstring s, jstring key, jstring version) {
    jstring parts[3] = {s, key, version};
    const char *names[3] = {"partner=", "&out_trade_no=", "&total_fee="};
    char text[1024] = "";
    for (int i = 0; i < 3; i++) {
        strncat(text, names[i], sizeof text - strlen(text) - 1);
        if (parts[i] == NULL) continue;
        const char *c = (*env)->GetStringUTFChars(env, parts[i], NULL);
        strncat(text, c, sizeof text - strlen(text) - 1);
        (*env)->ReleaseStringUTFChars(env, parts[i], c);
    }
    return cipher(env, str(env, text), APP_KEY);
}

JNIEXPORT jboolean JNICALL FN(SetUserData)(JNIEnv *env, jobject self, jstring key, jstring value) {
    if (key == NULL) return JNI_FALSE;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = 0;
    while (i < MAX_DATA && dataKeys[i] && strcmp(dataKeys[i], k)) i++;
    if (i < MAX_DATA && !dataKeys[i]) dataKeys[i] = strdup(k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return i < MAX_DATA && keep(env, &dataValues[i], value);
}

JNIEXPORT jstring JNICALL FN(GetUserData)(JNIEnv *env, jobject self, jstring key) {
    if (key == NULL) return str(env, "");
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = NULL;
    for (int i = 0; i < MAX_DATA && dataKeys[i]; i++)
        if (!strcmp(dataKeys[i], k)) v = dataValues[i];
    (*env)->ReleaseStringUTFChars(env, key, k);
    return str(env, v);
}

/* the file's MD5 in lower-case hex through java.security.MessageDigest; "" if unreadable */
JNIEXPORT jstring JNICALL FN(GetFileMd5)(JNIEnv *env, jobject self, jstring filename) {
    if (filename == NULL) return str(env, "");
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (!f) return str(env, "");
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject digest = (*env)->CallStaticObjectMethod(env, md,
            (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jmethodID update = (*env)->GetMethodID(env, md, "update", "([BII)V");
    char buf[8192];
    jbyteArray chunk = (*env)->NewByteArray(env, sizeof buf);
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        (*env)->SetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf);
        (*env)->CallVoidMethod(env, digest, update, chunk, 0, (jint) n);
    }
    fclose(f);
    jbyteArray sum = (*env)->CallObjectMethod(env, digest, (*env)->GetMethodID(env, md, "digest", "()[B"));
    jbyte b[16];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, b);
    char hex[33];
    for (int i = 0; i < 16; i++) sprintf(hex + i * 2, "%02x", (unsigned char) b[i]);
    return str(env, hex);
}

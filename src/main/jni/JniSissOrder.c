/*
 * JniSissOrder: the native half of com.taltetro.cloud.pos.weixin.LibUtil, which SxPayUtil uses for the
 * SXPay request_data. RsaAlipayEncrypt gives upper-case hex of the UTF-8 text XOR-ed with a key stream
 * (JniUtil's scheme, with the pay key); the pay-gateway stand-in (stubs/paygate) only passes it on.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PAY_KEY "SissPayRequest"

JNIEXPORT jstring JNICALL Java_com_taltetro_cloud_pos_weixin_LibUtil_RsaAlipayEncrypt(JNIEnv *env, jobject self,
                                                                                   jstring source) {
    if (source == NULL) return (*env)->NewStringUTF(env, "");
    const char *s = (*env)->GetStringUTFChars(env, source, NULL);
    size_t n = strlen(s), k = strlen(PAY_KEY);
    char *out = malloc(n * 2 + 1);
    for (size_t i = 0; i < n; i++)
        sprintf(out + i * 2, "%02X", (unsigned char) (s[i] ^ PAY_KEY[i % k] ^ (i * 7 & 0xff)));
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, source, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

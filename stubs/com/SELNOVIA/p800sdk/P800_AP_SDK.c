/*
 * Stand-in for the P800 terminal's native library libP800_AP_SDK, which com.SELNOVIA.p800sdk.P800Hal loads
 * (MSM8916, isPosin 15). The terminal and its scan head are absent here: only the natives the app calls are
 * present. setup_env, scanner_open and scanner_triger answer NO_DEVICE; scanner_read_barcode waits as a read
 * with a timeout does and reads nothing (0), so JiuleiscanThread's loop does not spin.
 */
#include <jni.h>
#include <unistd.h>

#define NO_DEVICE (-1)
#define READ_TIMEOUT_US 100000

JNIEXPORT jint JNICALL Java_com_SELNOVIA_p800sdk_P800Hal_setup_1env__(JNIEnv *env, jclass cls) { return NO_DEVICE; }

JNIEXPORT jint JNICALL Java_com_SELNOVIA_p800sdk_P800Hal_scanner_1open(JNIEnv *env, jclass cls) { return NO_DEVICE; }

JNIEXPORT jint JNICALL Java_com_SELNOVIA_p800sdk_P800Hal_scanner_1triger(JNIEnv *env, jclass cls, jbyte mode) {
    return NO_DEVICE;
}

JNIEXPORT jint JNICALL Java_com_SELNOVIA_p800sdk_P800Hal_scanner_1read_1barcode(JNIEnv *env, jclass cls,
                                                                               jbyteArray buffer) {
    usleep(READ_TIMEOUT_US);
    return 0;
}

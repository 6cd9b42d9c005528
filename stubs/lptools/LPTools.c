/*
 * Stand-in for the native library LPTools, the protocol codec behind
 * com.pelrafen.aitaojin.util.RlibAiTaoJin (FastEncode / FastDecode(msg, seed)), which the app
 * uses for every call to its API server. The real library cannot be had.
 *
 * Scheme: the message's UTF-8 bytes are each XORed with the next byte of a 64-bit linear
 * congruential generator started from the seed, and every result byte is written as two
 * lowercase hex digits. FastDecode undoes this with the same seed. The API server stand-in
 * (stubs/server), in the app's JVM, uses it too.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static const char HEX[] = "0123456789abcdef";

/* Next key byte: state = state * 6364136223846793005 + 1442695040888963407, bits 33..40. */
static unsigned char next_key(uint64_t *state)
{
	*state = *state * 6364136223846793005ULL + 1442695040888963407ULL;
	return (unsigned char) (*state >> 33);
}

static int hex_value(jchar c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	return 0;
}

/* new String(bytes, "UTF-8") and s.getBytes("UTF-8"), so both sides see standard UTF-8. */
static jstring utf8_string(JNIEnv *env, jbyteArray bytes)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	return (jstring) (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_pelrafen_aitaojin_util_RlibAiTaoJin_FastEncode(JNIEnv *env,
		jclass clazz, jstring msg, jlong seed)
{
	jbyteArray bytes = utf8_bytes(env, msg);
	jsize len = (*env)->GetArrayLength(env, bytes);
	jbyte *in = (*env)->GetByteArrayElements(env, bytes, NULL);
	jchar *out = malloc(sizeof(jchar) * (2 * len + 1));
	uint64_t state = (uint64_t) seed;
	jsize i;
	jstring result;

	for (i = 0; i < len; i++) {
		unsigned char b = (unsigned char) in[i] ^ next_key(&state);
		out[2 * i] = HEX[b >> 4];
		out[2 * i + 1] = HEX[b & 0x0f];
	}
	(*env)->ReleaseByteArrayElements(env, bytes, in, JNI_ABORT);
	result = (*env)->NewString(env, out, 2 * len);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_pelrafen_aitaojin_util_RlibAiTaoJin_FastDecode(JNIEnv *env,
		jclass clazz, jstring msg, jlong seed)
{
	jsize len = (*env)->GetStringLength(env, msg) / 2;
	const jchar *in = (*env)->GetStringChars(env, msg, NULL);
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	jbyte *out = (*env)->GetByteArrayElements(env, bytes, NULL);
	uint64_t state = (uint64_t) seed;
	jsize i;

	for (i = 0; i < len; i++) {
		unsigned char b = (unsigned char) (hex_value(in[2 * i]) << 4 | hex_value(in[2 * i + 1]));
		out[i] = (jbyte) (b ^ next_key(&state));
	}
	(*env)->ReleaseStringChars(env, msg, in);
	(*env)->ReleaseByteArrayElements(env, bytes, out, 0);
	return utf8_string(env, bytes);
}

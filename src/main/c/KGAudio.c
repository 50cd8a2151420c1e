/*
 * libKGAudio: the native half of com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexEncoder and
 * KGSpeexDecoder (System.loadLibrary("KGAudio")), handing on to Debian's libspeex.
 * Frames are constant-bitrate and lie back to back with no header, so every frame of one band and
 * quality has the same byte size (KGAudioSpeex.GetDecodeFrameSize, OldFrameReader).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <speex/speex.h>

#define SLOTS 64
#define MAX_FRAME_SIZE 640

typedef struct {
	void *state;
	SpeexBits bits;
} Coder;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Coder encoders[SLOTS], decoders[SLOTS];
/* every frame encoded since the last reset() */
static char *encoded = NULL;
static int encodedLength = 0, encodedCapacity = 0;

static jint take(Coder *coders, void *state)
{
	jint slot = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < SLOTS && slot < 0; i++) {
		if (!coders[i].state) {
			coders[i].state = state;
			speex_bits_init(&coders[i].bits);
			slot = i;
		}
	}
	pthread_mutex_unlock(&lock);
	return slot;
}

static Coder *find(Coder *coders, jint slot)
{
	return slot >= 0 && slot < SLOTS && coders[slot].state ? &coders[slot] : NULL;
}

static void release(Coder *coder, void (*destroy)(void *))
{
	if (!coder)
		return;
	destroy(coder->state);
	speex_bits_destroy(&coder->bits);
	pthread_mutex_lock(&lock);
	coder->state = NULL;
	pthread_mutex_unlock(&lock);
}

static void *newEncoder(jint band, jint quality)
{
	int vbr = 0;
	void *state = speex_encoder_init(speex_lib_get_mode(band));
	speex_encoder_ctl(state, SPEEX_SET_VBR, &vbr);
	speex_encoder_ctl(state, SPEEX_SET_QUALITY, &quality);
	return state;
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_allocate(JNIEnv *env, jclass cls, jint band, jint quality)
{
	void *state = newEncoder(band, quality);
	jint slot = take(encoders, state);
	if (slot < 0)
		speex_encoder_destroy(state);
	return slot;
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_reset(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	encodedLength = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_deallocate(JNIEnv *env, jclass cls, jint slot)
{
	release(find(encoders, slot), speex_encoder_destroy);
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_getFrameSize(JNIEnv *env, jclass cls, jint slot)
{
	int frameSize = 0;
	Coder *coder = find(encoders, slot);
	if (coder)
		speex_encoder_ctl(coder->state, SPEEX_GET_FRAME_SIZE, &frameSize);
	return frameSize;
}

/* Encodes the whole frames of buffer into the encoded frames; returns the samples used. */
JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_encode(JNIEnv *env, jclass cls, jint slot, jshortArray buffer)
{
	int frameSize = 0, used = 0;
	Coder *coder = find(encoders, slot);
	if (!coder)
		return 0;
	speex_encoder_ctl(coder->state, SPEEX_GET_FRAME_SIZE, &frameSize);
	jint length = (*env)->GetArrayLength(env, buffer);
	jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
	pthread_mutex_lock(&lock);
	for (; used + frameSize <= length; used += frameSize) {
		speex_bits_reset(&coder->bits);
		speex_encode_int(coder->state, pcm + used, &coder->bits);
		int bytes = speex_bits_nbytes(&coder->bits);
		if (encodedLength + bytes > encodedCapacity) {
			encodedCapacity = 2 * (encodedLength + bytes);
			encoded = realloc(encoded, encodedCapacity);
		}
		encodedLength += speex_bits_write(&coder->bits, encoded + encodedLength, bytes);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
	return used;
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_allocate(JNIEnv *env, jclass cls, jint band)
{
	void *state = speex_decoder_init(speex_lib_get_mode(band));
	jint slot = take(decoders, state);
	if (slot < 0)
		speex_decoder_destroy(state);
	return slot;
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_deallocate(JNIEnv *env, jclass cls, jint slot)
{
	release(find(decoders, slot), speex_decoder_destroy);
}

/* One encoded frame to its PCM samples; null when it does not decode. */
JNIEXPORT jshortArray JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_decode(JNIEnv *env, jclass cls, jint slot, jbyteArray frame)
{
	int frameSize = 0;
	spx_int16_t pcm[MAX_FRAME_SIZE];
	Coder *coder = find(decoders, slot);
	if (!coder)
		return NULL;
	jint length = (*env)->GetArrayLength(env, frame);
	jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
	speex_bits_read_from(&coder->bits, (char *) bytes, length);
	(*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
	speex_decoder_ctl(coder->state, SPEEX_GET_FRAME_SIZE, &frameSize);
	if (speex_decode_int(coder->state, &coder->bits, pcm) != 0)
		return NULL;
	jshortArray result = (*env)->NewShortArray(env, frameSize);
	(*env)->SetShortArrayRegion(env, result, 0, frameSize, pcm);
	return result;
}

/* Bytes of one frame at this band and quality: a silent frame encoded once. */
JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_getEncodedFrameSize(JNIEnv *env, jclass cls, jint band, jint quality)
{
	spx_int16_t silence[MAX_FRAME_SIZE] = {0};
	SpeexBits bits;
	void *state = newEncoder(band, quality);
	speex_bits_init(&bits);
	speex_encode_int(state, silence, &bits);
	jint bytes = speex_bits_nbytes(&bits);
	speex_bits_destroy(&bits);
	speex_encoder_destroy(state);
	return bytes;
}

JNIEXPORT jbyteArray JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_getEncodedData(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jbyteArray result = (*env)->NewByteArray(env, encodedLength);
	(*env)->SetByteArrayRegion(env, result, 0, encodedLength, (jbyte *) encoded);
	pthread_mutex_unlock(&lock);
	return result;
}

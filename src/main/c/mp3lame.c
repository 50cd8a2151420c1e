/*
 * libmp3lame (System.loadLibrary("mp3lame")): the native half of
 * com.velberia.KGSpeakerEx.Module.KGAudio.KGLameMp3, handing on to Debian's libmp3lame.
 * One encoder for the process, as KGLameMp3 is one instance.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_init(JNIEnv *env, jobject obj, jint inSamplerate, jint inChannel, jint outSamplerate, jint outBitrate, jint quality)
{
	if (lame)
		lame_close(lame);
	lame = lame_init();
	lame_set_in_samplerate(lame, inSamplerate);
	lame_set_num_channels(lame, inChannel);
	lame_set_out_samplerate(lame, outSamplerate);
	lame_set_brate(lame, outBitrate);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

/* nSamples samples of each channel; returns the MP3 bytes written to mp3buf */
JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_encode(JNIEnv *env, jobject obj, jshortArray bufferLeft, jshortArray bufferRight, jint nSamples, jbyteArray mp3buf)
{
	if (!lame)
		return -1;
	jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
	jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
	jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	jint bytes = lame_encode_buffer(lame, left, right, nSamples, (unsigned char *) mp3, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
	(*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
	return bytes;
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_flush(JNIEnv *env, jobject obj, jbyteArray mp3buf)
{
	if (!lame)
		return -1;
	jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	jint bytes = lame_encode_flush(lame, (unsigned char *) mp3, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
	return bytes;
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_close(JNIEnv *env, jobject obj)
{
	if (lame)
		lame_close(lame);
	lame = NULL;
}

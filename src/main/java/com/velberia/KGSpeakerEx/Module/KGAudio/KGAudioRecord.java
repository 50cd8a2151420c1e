package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.IDataHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGAudioHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGMp3Handler;
import com.velberia.KGSpeakerEx.Util.KGUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Records mono 16-bit PCM at KGAudioSetting's rate on its own thread and pushes each buffer into a
 * data handler, which encodes it and hands it to the callback. The mode is the handler's: 1 to a
 * file, 2 to the callback, 3 both (Speex), 4 an MP3 file; a recording with no file name is for the
 * callback only (Speex, mode 2). A Speex clip is kept for KGSpeexDecoder and written to the named file.
 */
public class KGAudioRecord
{
	private static final String TAG = "KGAudioRecord";

	public static final int ERROR_NO_PERMISSION = 1;
	public static final int ERROR_HANDLER = 2;
	public static final int ERROR_AUDIO_RECORD = 3;

	private Context m_Context = null;
	private int m_nMode = -1;
	private IAudioRecordCallback m_AudioRecordCallback = null;
	private volatile boolean m_IsRecording = false;
	private Thread m_RecordingThread = null;
	private String m_FileName = null;

	public KGAudioRecord(Context context, int mode, IAudioRecordCallback audioRecordCallback)
	{
		m_Context = context;
		m_nMode = mode;
		m_AudioRecordCallback = audioRecordCallback;
	}

	/**
	 * A failed start reports the error and then an end of size 0, so that the listener's session
	 * closes.
	 */
	public synchronized boolean startRecording(String path, String fileName)
	{
		if (m_IsRecording)
		{
			Log.e(TAG, "m_IsRecording! Plase call stop function!");
			return false;
		}

		m_FileName = (path == null || fileName == null) ? null : new File(path, fileName).getPath();
		final IDataHandler handler = (m_nMode == 4 && m_FileName != null) ? new KGMp3Handler() : new KGAudioHandler();
		int error = 0;
		if (!KGUtil.recordAudoiPermission(m_Context))
			error = ERROR_NO_PERMISSION;
		else if (!handler.Init(m_FileName == null ? 2 : (m_nMode == 4 ? 1 : m_nMode), m_AudioRecordCallback, m_FileName))
			error = ERROR_HANDLER;
		if (error != 0)
		{
			m_AudioRecordCallback.OnError(error);
			m_AudioRecordCallback.OnEndRecording(0);
			return false;
		}

		int rate = KGAudioSetting.getSamplingRate();
		int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4 * KGAudioSetting.BUFFER_SIZE));
		KGAudioSpeex.getInstance().ResetQuality();
		audioRecord.startRecording();
		m_IsRecording = true;
		m_AudioRecordCallback.OnStartRecording();

		m_RecordingThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				record(audioRecord, handler);
			}
		});
		m_RecordingThread.start();
		return true;
	}

	private void record(AudioRecord audioRecord, IDataHandler handler)
	{
		while (m_IsRecording)
		{
			// a new array for each read: the callback may keep it
			byte[] buffer = new byte[KGAudioSetting.BUFFER_SIZE];
			int size = audioRecord.read(buffer, 0, buffer.length);
			if (size < 0)
			{
				Log.e(TAG, "AudioRecord.read: " + size);
				m_AudioRecordCallback.OnError(ERROR_AUDIO_RECORD);
				break;
			}
			handler.PushData(size == buffer.length ? buffer : Arrays.copyOf(buffer, size), size);
		}
		audioRecord.stop();
		audioRecord.release();

		long size;
		if (handler instanceof KGMp3Handler)
		{
			handler.UnInit();
			size = new File(m_FileName).length();
		}
		else
		{
			// the handler's UnInit clears the encoded frames: keep them first
			byte[] clip = KGSpeexDecoder.KeepDecoderData();
			handler.UnInit();
			if (m_FileName != null)
				writeFile(clip);
			size = clip.length;
		}
		m_IsRecording = false;
		m_AudioRecordCallback.OnEndRecording(size);
	}

	private void writeFile(byte[] clip)
	{
		try
		{
			FileOutputStream outputStream = new FileOutputStream(m_FileName);
			outputStream.write(clip);
			outputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_AudioRecordCallback.OnError(ERROR_HANDLER);
		}
	}

	/**
	 * Returns once the recording thread has handed on its last buffer and written the file.
	 */
	public void stopRecording()
	{
		m_IsRecording = false;
		Thread thread = m_RecordingThread;
		if (thread == null)
			return;

		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			Log.e(TAG, "Error : ", e);
		}
	}

	public String getRecordFileName()
	{
		return m_FileName;
	}
}

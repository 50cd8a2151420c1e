/*
 * Records PCM buffers as an MP3 file through the KGLameMp3 singleton. Init checks the mode, opens
 * the file for modes 1 and 3, sizes the output buffer and starts the encoder. PushData encodes
 * each buffer and appends the MP3 bytes. UnInit flushes the encoder's tail into the file, closes
 * the file and shuts the encoder, in that order.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGLameMp3;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGMp3Handler extends KGAudioHandler
{
	private static final String TAG = "KGAudioRecord";

	protected FileOutputStream m_outBuffer = null;
	protected IAudioRecordCallback m_audioRecordCallback = null;

	//录音模式
	//-1：未定义,  1：录到文件  2：时时回调   3：如果有文件 写到文件，时时回调
	protected int m_Module = -1;

	/**
	 * Set only after encoder init succeeds, and cleared in UnInit, so flush and close run only on
	 * a started encoder and close runs once.
	 */
	private  boolean m_bInitLameMp3 = false;

	public boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileFullName)
	{
		if (audioRecordCallback == null)
		{
			Log.e(TAG, "audioRecordCallback is null!");
			return false;
		}

		if (!(nModel == 2 || nModel == 1 || nModel == 3))
		{
			Log.e(TAG, "nModel is illegal!");
			return false;
		}

		if (nModel != 2)
		{
			if (fileFullName == null || fileFullName.equals(""))
			{
				Log.e(TAG, "fileFullName is null or empty!");
				return false;
			}

			try
			{
				m_outBuffer = new FileOutputStream(fileFullName);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		m_Module = nModel;
		m_audioRecordCallback = audioRecordCallback;

		// Sized at 1.25 times BUFFER_SIZE plus 7200 bytes, so a BUFFER_SIZE of 4096 gives 5120 +
		// 7200 = 12320 bytes; every encode and the final flush reuse it.
		m_byMp3Buffer = new byte[(int)(7200 + ((double)KGAudioSetting.BUFFER_SIZE * 1.25))];

		try {
			// Mono input, output at the input sample rate, 32 as bitrate and 7 as quality; any
			// exception makes Init return false.
			KGLameMp3.getInstance().init(KGAudioSetting.getSamplingRate(), 1, KGAudioSetting.getSamplingRate(), 32, 7);
		}
		catch (Exception e)
		{
			return false;
		}

		m_bInitLameMp3 = true;

		return true;
	}

	byte[] m_byMp3Buffer = null;
	public void PushData(byte[] buffer, int size)
	{
		if(buffer == null || size <= 0)
			return;

		// Modes 2 and 3 hand each buffer on as it comes. Mode 2 opens no file, so its pushes end
		// here; modes 1 and 3 encode into the file.
		if (m_Module == 2 || m_Module == 3)
			m_audioRecordCallback.OnRecordingBuffer(buffer);

		if(m_outBuffer == null)
			return;

		if(m_Module == -1)
			return;

		if (m_Module == 1 || m_Module == 3)
		{
			try {
				short[] shorts = new short[size/2];
				ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

				// The same array goes in for both channels because init asked for one; a result of
				// zero or less writes nothing for this buffer.
				int encodedSize = KGLameMp3.getInstance().encode(shorts, shorts, size/2, m_byMp3Buffer);
				if(encodedSize <= 0)
				{
					Log.e(TAG, "Lame encoded size: " + encodedSize);
					return;
				}

				m_outBuffer.write(m_byMp3Buffer, 0, encodedSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void UnInit()
	{
		if(m_outBuffer != null && m_bInitLameMp3) {
			// Must run before the close below so the encoder's last frames reach the file.
			int flushedSize = KGLameMp3.getInstance().flush(m_byMp3Buffer);
			if (flushedSize > 0) {
				try {
					m_outBuffer.write(m_byMp3Buffer, 0, flushedSize);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (m_outBuffer != null)
		{
			try
			{
				m_outBuffer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if(m_bInitLameMp3) {
			KGLameMp3.getInstance().close();
			m_bInitLameMp3 = false;
		}
	}
}

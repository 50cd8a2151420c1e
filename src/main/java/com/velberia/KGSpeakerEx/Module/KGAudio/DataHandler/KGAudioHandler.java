/*
 * Routes recorded 16-bit PCM byte buffers by a mode fixed in Init. Each buffer becomes
 * little-endian samples for the shared KGAudioSpeex encoder, and modes 2 and 3 also pass the raw
 * bytes to the callback. Modes 1 and 3 open an output file in Init and only process data while it
 * is open. Calls go Init, then PushData per buffer, then UnInit.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGAudioHandler implements IDataHandler 
{
	private static final String TAG = "KGAudioRecord";

	protected FileOutputStream m_outBuffer = null;
	protected IAudioRecordCallback m_audioRecordCallback = null;

	//录音模式
	//-1：未定义,  1：录到文件  2：时时回调   3：如果有文件 写到文件，时时回调
	protected int m_Module = -1;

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

		if (nModel == 2)
		{
			// Mode 2 returns before the file name is checked, so the name may be null or empty
			// here.
			m_Module = nModel;
			m_audioRecordCallback = audioRecordCallback;
			return true;
		}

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

		// Fields are set only after the file opens, so a failed Init on a fresh handler leaves
		// m_Module at -1 and PushData drops every buffer.
		m_Module = nModel;
		m_audioRecordCallback = audioRecordCallback;

		return true;
	}

	public void PushData(byte[] buffer, int size)
	{
		if(buffer == null || size <= 0)
			return;
		
		if(m_Module == -1)
			return;

		Log.d("KGAudioHandler", String.format("in KGAudioHandler. m_Module = %d", m_Module));

		if (m_Module == 2)
		{
			// Each sample is two little-endian bytes, so size 641 yields 320 samples and the odd
			// last byte is dropped; a size above buffer.length makes get throw
			// BufferUnderflowException.
			short[] shorts = new short[size/2];
			ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

			KGAudioSpeex.getInstance().EncodeEx(shorts);

			m_audioRecordCallback.OnRecordingBuffer(buffer);
		}
		if (m_Module == 1 && m_outBuffer != null)
		{
			short[] shorts = new short[size/2];
			ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

			KGAudioSpeex.getInstance().EncodeEx(shorts);
		}
		if (m_Module == 3 && m_outBuffer != null)
		{
			short[] shorts = new short[size/2];
			ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

			KGAudioSpeex.getInstance().EncodeEx(shorts);

			m_audioRecordCallback.OnRecordingBuffer(buffer);
		}
	}

	public void UnInit()
	{
		// Clears the shared encoder's buffered state before the file is closed.
		KGAudioSpeex.getInstance().ResetBuffer();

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
	}
}

/*
 * Plays 16-bit mono PCM through a stream-mode AudioTrack on a worker thread, decoding with the
 * KGAudioSpeex singleton and sending a volume level through KGCallBack as it plays.
 * playAudio(String) reads a file into playAudio(byte[]), which stores the bytes and decodes them
 * frame by frame; playAudio() decodes the stored bytes at once and plays them in chunks. stopAudio
 * clears the shared volatile m_IsPlaying and waits, while the worker itself stops, releases and
 * nulls the track and fires OnEndPlaying. A play call is refused until the flag is clear and the
 * track is gone.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Types.KGProtocol;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class KGAudioTrack
{
	private static final String TAG = "KGAudioTrack";

	private AudioTrack m_AudioTrack = null;
	private volatile boolean m_IsPlaying = false;
	private Thread m_PlayingThread = null;
	/**
	 * Holds the bytes from the last playAudio(byte[]); playAudio() decodes from here.
	 */
	private byte[] m_audioData = null;
	private IAudioTrackCallback m_AudioTrackCallback = null;

	public KGAudioTrack(IAudioTrackCallback audioTrackCallback)
	{
		if (audioTrackCallback != null)
		{
			m_AudioTrackCallback = audioTrackCallback;
		}
	}

	private void createPlayingThread()
	{
		m_PlayingThread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				short[] data = KGAudioSpeex.getInstance().DecodeEx(m_audioData);

				int i = 0;
				while (m_IsPlaying && data != null)
				{
					try
					{
						Thread.sleep(0);

						// i counts chunks of BUFFER_SIZE samples: with BUFFER_SIZE 1024 and 2500
						// samples, chunks start at 0, 1024 and 2048 (452 samples), and index 3072
						// ends the loop.
						int index = i++ * KGAudioSetting.BUFFER_SIZE;
						if (index < data.length)
						{
							int size = Math.min(KGAudioSetting.BUFFER_SIZE, data.length - index);
							final int volume = KGVolumeUtil.computeVolume(data, index, size);
							Log.d(TAG, "onVolumeChanged:v1=" + volume);

							KGCallBack.KGSendMessage(KGProtocol.MODULE_ON_PLAY_CHANGED_VOLUME, String.valueOf(volume));

							playAudioTrack(data, index, size);
						}
						else
						{
							break;
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "Error playing ", e);
						break;
					}
				}

				// Runs after a stop, the end of data or an error; clearing the track and flag here
				// is what lets the next play call pass its checks.
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
				m_IsPlaying = false;

				if (m_AudioTrackCallback != null)
				{
					m_AudioTrackCallback.OnEndPlaying();
				}
			}
		});
	}

    private void createPlayingThreadEx()
    {
		Log.e(TAG, "createPlayingThreadEx is working!");

        m_PlayingThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                int dataLen = m_audioData.length;
                int decodeFrameSize = KGAudioSpeex.getInstance().GetDecodeFrameSize();
                int pos = 0;
				int frameIndex = 0;
				long lastVolumeChanged = 0;

                while (m_IsPlaying && pos < dataLen)
                {
                    byte[] frame;
                    // pos counts bytes consumed and equals frameIndex times decodeFrameSize, since
                    // only the final frame is short; with 100 bytes and frame size 38 the frames
                    // are 38, 38 and a last 24.
                    if (pos + decodeFrameSize >= dataLen)
                    {
                        // 最后一帧
                        int lenLast = dataLen - pos;
                        frame = new byte[lenLast];
                        System.arraycopy(m_audioData, frameIndex * decodeFrameSize, frame, 0, lenLast);
                    }
                    else
                    {
                        // 中间帧
                        frame = new byte[decodeFrameSize];
                        System.arraycopy(m_audioData, frameIndex * decodeFrameSize, frame, 0, frame.length);
                    }

                    short[] decodedData = KGAudioSpeex.getInstance().Decode(frame);
                    if(decodedData != null)
					{
						long now = new Date().getTime();
						// report the volume at most every 200 ms
						if(now - lastVolumeChanged >= 200) {
                            lastVolumeChanged = now;
							KGCallBack.KGSendMessage(KGProtocol.MODULE_ON_PLAY_CHANGED_VOLUME, String.valueOf(KGVolumeUtil.computeVolume(decodedData, 0, decodedData.length)));
						}

                        playAudioTrack(decodedData, 0, decodedData.length);
                    }

                    // Advances even when decoding returned null, so that frame is skipped rather
                    // than retried.
                    pos += frame.length;
					++frameIndex;
                }

                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
                m_IsPlaying = false;

                if (m_AudioTrackCallback != null)
                {
                    m_AudioTrackCallback.OnEndPlaying();
                }
            }
        });
    }

	/**
	 * In stream mode the write blocks until the samples are queued, which paces the worker to
	 * playback speed; a failed write is logged and the worker goes on.
	 */
	private void playAudioTrack(short[] data, int index, int size)
	{
		if(data == null || data.length == 0)
			return;

		try {
			m_AudioTrack.write(data, index, size);
		}
		catch (Exception e) {
			Log.i("MyAudioTrack", "catch exception...");
		}
	}

	/**
	 * Uses the whole-buffer decode path on the stored bytes, takes no new data and does not call
	 * OnStartPlaying.
	 */
	public boolean playAudio()
	{
		if (m_IsPlaying)
		{
			Log.e(TAG, "m_IsPlaying! Plase call stop function!");
			return false;
		}
		if (m_AudioTrack != null)
		{
			Log.e(TAG, "m_AudioTrack! Plase call stop function!");
			return false;
		}

		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, KGAudioSetting.getSamplingRate(),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, KGAudioSetting.BUFFER_SIZE,
				AudioTrack.MODE_STREAM);

		m_AudioTrack.play();
		m_IsPlaying = true;
		createPlayingThread();
		m_PlayingThread.start();

		return true;
	}

	/**
	 * Reads the whole file with one read into an array of the file's length, closing the stream on
	 * both success and failure, then plays it through playAudio(byte[]).
	 */
	public boolean playAudio(String filePath)
	{
		File file = new File(filePath);
		if (file.exists() == false)
		{
			Log.e(TAG, "file:" + filePath + " is not exist!");
			return false;
		}
		FileInputStream inputStream;
		try
		{
			inputStream = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		byte[] data = new byte[(int) file.length()];
		try
		{
			inputStream.read(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				inputStream.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			return false;
		}
		try
		{
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return playAudio(data);
	}

	public boolean playAudio(byte[] audioData)
	{
		if (m_IsPlaying)
		{
			Log.e(TAG, "m_IsPlaying! Plase call stop function!");
			return false;
		}
		if (m_AudioTrack != null)
		{
			Log.e(TAG, "m_AudioTrack! Plase call stop function!");
			return false;
		}
		if (audioData == null)
		{
			Log.e(TAG, "byte[] audioData is null!");
			return false;
		}
		// Copied so the caller can reuse its array while the worker reads this one.
		m_audioData = audioData.clone();
		Log.e(TAG, "m_audioData = " + m_audioData.length);

		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, KGAudioSetting.getSamplingRate(),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, KGAudioSetting.BUFFER_SIZE,
				AudioTrack.MODE_STREAM);
		m_AudioTrack.play();
		m_IsPlaying = true;

        createPlayingThreadEx();

		m_PlayingThread.start();

		// Fires on the calling thread, after the worker has started.
		if (m_AudioTrackCallback != null)
		{
			m_AudioTrackCallback.OnStartPlaying();
		}
		return true;
	}

	public void stopAudio()
	{
		// No track means nothing is playing or the worker has already finished.
		if (m_AudioTrack == null)
		{
			return;
		}

		// Ends the worker's loop after its current frame; the method then polls every 100 ms until
		// the worker, which releases the track itself, has exited, and keeps waiting if
		// interrupted.
		m_IsPlaying = false;

		while (m_PlayingThread.isAlive())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Log.e(TAG, "Error : ", e);
			}
		}
		m_PlayingThread = null;
	}

}

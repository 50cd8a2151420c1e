/*
 * Bridges a local audio recorder to the iFlytek cloud SDK for speech-to-text and text-to-speech,
 * and posts status to the upper layer through KGCallBack.KGSendMessage. Init must run first: it
 * configures SpeechUtility, builds the synthesizer and recognizer, and registers this object as
 * the recorder's callback. Public commands and recorder callbacks are queued on one single-thread
 * executor, so they run one at a time in submission order. Recorded buffers flow through that
 * queue into the recognizer, whose listener gathers parsed words in m_strMsg and hands the full
 * text to IKGXFSdkCallback.OnGetText. The flags m_bFoundErr, bRecording and m_bRecognize are
 * shared between SDK listener threads and the executor, and they decide which messages and writes
 * happen.
 */
package com.velberia.KGSpeakerEx.Module.XF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.KGSpeakerEx.Types.KGProtocol;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科大讯飞SDK对象
 */
public class KGXF implements IAudioRecordCallback {
	public final static String TAG = "KXFSdk";

	private Context m_oContext = null;

	private SpeechUtility m_oSpeechUtility = null;

	/**
	 * Receives the joined text when the recognizer reports its last result; set in Init.
	 */
	private IKGXFSdkCallback m_IXFSdkCallback = null;

	/**
	 * Recognized text of the current session; cleared when a new recognition starts and appended
	 * to on each partial result.
	 */
	private String m_strMsg = "";

	/**
	 * When false, recording still runs, but startListening is skipped and buffers are not written
	 * to the recognizer.
	 */
	private boolean m_bRecognize = true;

	/**
	 * Static, so one value covers every instance; when true, recognition requests set bRecording
	 * and return before touching the recorder or recognizer.
	 */
	public static boolean m_isVPhone = false;

	/**
	 * 发现错误，不再向上层发消息
	 */
	public boolean m_bFoundErr = false;

	// 语音识别对象
	SpeechRecognizer m_oSpeechRecognizer = null;
	// 语音识别监听器
	RecognizerListener m_oRecoListener = null;

	private KGAudioRecord m_KGAudioRecord = null;
	/**
	 * Return code of the last startListening; audio is written only while it is 0, so the nonzero
	 * initial value blocks writes until a session has started.
	 */
	private int m_nListeningResult = 10100;
	/**
	 * Set by _DoSpeechRecognize and cleared only by _OnEndRecording, so a second request is
	 * ignored until the recorder reports its end.
	 */
	public boolean bRecording = false;

	// 语音合成对象
	private SpeechSynthesizer m_oTts = null;
	private SynthesizerListener m_oSynListener = null;

	/**
	 * One worker thread keeps recorder buffers, start and stop requests and playback commands in
	 * the order they were submitted.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private class LexiconListenerImp implements LexiconListener {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			// Reports "0:..." on success, otherwise "code:description" taken from the SDK error.
			KGCallBack.KGSendMessage(KGProtocol.MODULE_ON_LEXICON_UPDATE_RESULT, (null == error ? "0:更新词条成功" : String.format("%d:%s", error.getErrorCode(), error.getErrorDescription())));

		}
	}

	// 语音识别监听器实现类
	private class RecognizerListenerEx implements RecognizerListener {

		/**
		 * Time in milliseconds of the last forwarded volume event, used to throttle updates.
		 */
		private long mLastVolumeChanged = 0;

		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "onBeginOfSpeech");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "onEndOfSpeech");
			// When the recognizer detects the end of speech, the local recorder is stopped as
			// well.
			SpeechFinish();
		}

		@Override
		public void onError(SpeechError error) {
			// Errors are dropped once the recorder has already reported one for this session.
			if (!m_bFoundErr) {
				Log.d(TAG, "onError : " + error.getPlainDescription(true));
				KGCallBack.KGSendMessage(KGProtocol.MODULE_XF_ON_ERROR, String.format("XunFei Audio->Text:errorcode=%d,%s", error.getErrorCode(), error.getErrorDescription()));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
			Log.d(TAG, "onEvent");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d("Result:", results.getResultString());
			// Each partial result is parsed into plain words and appended, so m_strMsg grows
			// across callbacks.
			m_strMsg += getString(results.getResultString());

			// isLast marks the last result, so the callback gets the full text exactly once per
			// session.
			if (isLast) {
				m_IXFSdkCallback.OnGetText(m_strMsg); // 听写完成
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if (m_bFoundErr) {
				return;
			}

			long currentTime = (new Date()).getTime();
			// Forwards at most one volume level per 200 ms: events at t, t+150 and t+250 send only
			// the first and the last. Because the field starts at 0, the first event always
			// passes.
			if (currentTime - mLastVolumeChanged >= 200) {
				mLastVolumeChanged = currentTime;
				KGCallBack.KGSendMessage(KGProtocol.MODULE_ON_RECORD_CHANGED_VOLUME, String.valueOf(volume));
			}
		}

	}

	// 合成监听器
	private class SynthesizerListenerEx implements SynthesizerListener {

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			Log.d(TAG, "onBufferProgress:" + Integer.toString(percent) + "," + Integer.toString(beginPos) + "," + Integer.toString(endPos) + "," + info);
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				Log.d(TAG, "onCompleted:");
			} else {
				Log.d(TAG, "onCompleted:" + error.getErrorDescription());
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
			Log.d(TAG, "onEvent");
		}

		@Override
		public void onSpeakBegin() {
			Log.d(TAG, "onSpeakBegin");
		}

		@Override
		public void onSpeakPaused() {
			Log.d(TAG, "onSpeakPaused");
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			Log.d(TAG, "onSpeakProgress");
		}

		@Override
		public void onSpeakResumed() {
			Log.d(TAG, "onSpeakResumed");
		}

	}

	public KGXF() {

	}

	/**
	 * Parses one recognizer JSON result by joining every "w" inside each "cw" array of the "ws"
	 * array, so {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} yields "你好".
	 */
	private String getString(String resultString) {
		String resultStr = "";

		try {

			JSONObject jsonObject = new JSONObject(resultString);
			JSONArray wordsArray = jsonObject.getJSONArray("ws");

			for (int i = 0; i < wordsArray.length(); i++) {
				JSONObject subJsonObj = (JSONObject) wordsArray.opt(i);
				JSONArray arrayResults = subJsonObj.getJSONArray("cw");

				for (int j = 0; j < arrayResults.length(); j++) {
					JSONObject itemObj = (JSONObject) arrayResults.opt(j);
					String w = itemObj.getString("w");
					resultStr += w;
				}

			}

		} catch (JSONException e) {

			// On malformed JSON the words gathered before the failure are returned; the result is
			// empty if "ws" itself is missing.
			Log.e(TAG, "json:" + resultString);

		}

		return resultStr;
	}

	/**
	 * Releases only the SpeechUtility; the recognizer, synthesizer and executor are left as they
	 * are.
	 */
	public void Unit() {
		if (null != m_oSpeechUtility) {
			m_oSpeechUtility.destroy();
		}
	}

	/**
	 * 初始化参数
	 * 
	 * @param oContext
	 *            Context
	 * @param nMode
	 *            record mode of KGAudioRecord
	 * @return boolean
	 */
	public boolean Init(Context oContext, int nMode, IKGXFSdkCallback oXFSdkCallback, String appid, String wordlist) {
		m_oContext = oContext;
		m_IXFSdkCallback = oXFSdkCallback;
		// The recorder calls back into this object, so its buffers enter the executor queue
		// through OnRecordingBuffer.
		m_KGAudioRecord = new KGAudioRecord(m_oContext, nMode, this);

		// 应用程序初始化
		StringBuffer param = new StringBuffer();
		// Builds a comma-separated key=value string: appid, cloud engine, the xiaoyan voice at
		// speed and pitch 50 and volume 100, and Mandarin dictation in UTF-8.
		param.append("appid=" + appid);
		param.append(",");
		param.append("engine_type=cloud");
		// 设置在线合成发音人
		param.append(",voice_name=xiaoyan");
		// 设置合成语速
		param.append(",speed=50");
		// 设置合成音调
		param.append(",pitch=50");
		// 设置合成音量
		param.append(",volume=100");
		param.append(",domain=iat");
		param.append(",language=zh_cn");
		param.append(",accent=mandarin");
		param.append(",text_encoding=utf-8");

		// The utility is created first, so the synthesizer and recognizer below are built after
		// the app configuration has been applied.
		m_oSpeechUtility = SpeechUtility.createUtility(m_oContext, param.toString());

		// 初始化合成对象
		m_oTts = SpeechSynthesizer.createSynthesizer(m_oContext, null);
		m_oSynListener = new SynthesizerListenerEx();

		m_oSpeechRecognizer = SpeechRecognizer.createRecognizer(m_oContext, null);
		m_oRecoListener = new RecognizerListenerEx();
		m_oSpeechRecognizer.setParameter("text_encoding", "utf-8");
		m_oSpeechRecognizer.setParameter("engine_type", "cloud");

		// 上传用户词表
		m_oSpeechRecognizer.updateLexicon("userword", wordlist, new LexiconListenerImp());

		Log.d(TAG, "Init : OK");
		// Returns true whenever no exception escapes; the results of the SDK calls above are not
		// checked.
		return true;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param dstPath
	 *            String
	 * @return boolean
	 */
	public boolean FileExist(String dstPath) {
		try {
			File file = new File(dstPath);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除文件
	 * 
	 * @param dstPath
	 *            String
	 */
	public void DeleteFile(String dstPath) {
		// The existence check skips delete on missing paths; the result of delete is not
		// inspected.
		if (FileExist(dstPath)) {
			try {
				File file = new File(dstPath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 音频结束
	 */
	public void SpeechFinish() {
		// The task is queued behind any pending buffer tasks, so buffers already recorded are
		// written before stopListening runs. The recorder is stopped first, so no new audio is
		// captured once the recognizer stops.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "SpeechFinish : stopRecording");

				if (null == m_KGAudioRecord) {
					Log.e(TAG, "stopListening fail. m_KGAudioRecord is null.");
				} else {
					m_KGAudioRecord.stopRecording();
				}

				Log.d(TAG, "SpeechFinish : stopListening");
				if (null == m_oSpeechRecognizer) {
					Log.e(TAG, "stopListening fail. m_oSpeechRecognizer is null.");
				} else {
					m_oSpeechRecognizer.stopListening();
					Log.d(TAG, "stopListening");
				}
			}
		});

	}

	/***
	 * 音频播放
	 * 
	 * @param strText
	 */
	public void Play(String strText) {
		// Playback commands share the queue with recording work, so a Play submitted after Cancel
		// runs after it.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_Play(strText);
			}
		});
	}

	/**
	 * 停止播放
	 */
	public void Cancel() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_Cancel();
			}
		});
	}

	/***
	 * 语音识别
	 */
	public void DoSpeechRecognize() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_DoSpeechRecognize();
			}
		});
	}

	/***
	 * 音频播放暂停
	 */
	public void pause() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_pause();
			}
		});
	}

	/***
	 * 音频播放恢复
	 */
	public void resume() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_resume();
			}
		});
	}

	/***
	 * 设置是否进行语音识别
	 * 
	 * @param bRecognize
	 */
	public void SetRecognize(boolean bRecognize) {
		// Applied directly rather than queued, so it takes effect for the next buffer task or
		// recognition start that the executor runs.
		m_bRecognize = bRecognize;
	}

	@Override
	public void OnError(int nError) {
		// Recorder callbacks are queued so they stay in order with buffer writes.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_OnError(nError);
			}
		});
	}

	@Override
	public void OnStartRecording() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_OnStartRecording();
			}
		});
	}

	@Override
	public void OnRecordingBuffer(byte[] byBuffer) {

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_OnRecordingBuffer(byBuffer);
			}
		});

	}
	
	@Override
	public void OnRecordingBuffer(String szError) {

	}

	@Override
	public void OnEndRecording(long size) {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				_OnEndRecording(size);
			}
		});

	}

	private void _OnError(int nError) {

		// Only the first recorder error per session is reported. The flag also silences recognizer
		// errors, volume and end messages and stops buffer writes until _DoSpeechRecognize clears
		// it.
		if (!m_bFoundErr) {
			m_bFoundErr = true;
			KGCallBack.KGSendMessage(KGProtocol.MODULE_RECORD_AUDIO_ERROR, "" + nError);
		}
	}

	private void _OnStartRecording() {
		KGCallBack.KGSendMessage(KGProtocol.MODULE_RECORD_AUDIO_START, "1");
	}

	private void _OnRecordingBuffer(byte[] buffer) {
		 // Buffers are dropped after an error or when recognition is disabled.
		 if (!m_bFoundErr && m_bRecognize) {
		 write2xf(buffer);
		 }
	}

	private void _OnEndRecording(long size) {
		// Clearing the flag here, even after an error, lets the next DoSpeechRecognize start a new
		// session.
		bRecording = false;
		if (!m_bFoundErr) {
			KGCallBack.KGSendMessage(KGProtocol.MODULE_RECORD_AUDIO_END, "" + size);
		}
	}

	private void write2xf(byte[] buffer) {
		if (null == m_oSpeechRecognizer) {
			Log.e(TAG, "write audio to XF engine fail : null == m_oSpeechRecognizer");
		} else {
			// Writes only if the last startListening returned 0; otherwise each buffer is logged
			// and discarded.
			if (0 == m_nListeningResult) {
				int nResult = m_oSpeechRecognizer.writeAudio(buffer, 0, buffer.length);
				Log.e(TAG, (0 != nResult) ? String.format("nResult = %d", nResult) : "write audio to XF engine OK.");
			} else {
				Log.e(TAG, "write audio to XF engine fail : ErrorCode.SUCCESS != m_nListeningResult");
			}
		}
	}

	private void _DoSpeechRecognize() {

		// Ignores repeated requests while a session is active.
		if (bRecording == true) {
			return;
		}
		bRecording = true;
		m_strMsg = "";

		// VPhone 下不录音识别
		if (m_isVPhone) {
			// The flag stays set, so later requests also return at the check above until
			// _OnEndRecording clears it.
			return;

		}
		// The speex helper's buffer and quality state are reset at each session start, before
		// recording begins.
		KGAudioSpeex.getInstance().ResetBuffer();
		KGAudioSpeex.getInstance().ResetQuality();
		m_bFoundErr = false;
		if (null == m_oSpeechRecognizer) {
			Log.e(TAG, "startListening fail. m_oSpeechRecognizer is null.");
		} else {
			m_oSpeechRecognizer.setParameter("audio_source", "-1");// 设置从音频回调中写入
			m_oSpeechRecognizer.setParameter("vad_eos", "10000");// 设置语音后端点
			// The recognizer's sample rate is taken from the shared KGAudioSetting rather than
			// fixed here.
			m_oSpeechRecognizer.setParameter("sample_rate", Integer.toString(KGAudioSetting.getSamplingRate()));

			if (m_bRecognize) {
			// 获取调用的结果
				m_nListeningResult = m_oSpeechRecognizer.startListening(m_oRecoListener);
			}

			// Recording starts even when recognition is off, so the recorder's start and end
			// messages still flow; the recorder is only started when the recognizer exists.
			m_KGAudioRecord.startRecording(null, null);
			Log.d(TAG, "startListening");
		}

	}

	private void _Cancel() {
		if (null == m_oTts) {
			Log.d(TAG, "stopSpeaking fail. m_oTts is null.");
		} else {
			m_oTts.stopSpeaking();
			Log.d(TAG, "stopSpeaking OK");
		}
	}

	private void _Play(String szText) {
		if (null == m_oTts) {
			Log.d(TAG, "startSpeaking fail. m_oTts is null.");
		} else {
			// Speaks through the listener, which only logs progress and completion; no message is
			// sent upward.
			m_oTts.startSpeaking(szText, m_oSynListener);
			Log.d(TAG, "startSpeaking OK");
		}
	}

	private void _pause() {
		if (null == m_oTts) {
			Log.d(TAG, "pauseSpeaking fail. m_oTts is null.");
		} else {
			m_oTts.pauseSpeaking();
			Log.d(TAG, "pauseSpeaking OK");
		}
	}

	private void _resume() {
		if (null == m_oTts) {
			Log.d(TAG, "resumeSpeaking fail. m_oTts is null.");
		} else {
			m_oTts.resumeSpeaking();
			Log.d(TAG, "resumeSpeaking OK");
		}
	}
}

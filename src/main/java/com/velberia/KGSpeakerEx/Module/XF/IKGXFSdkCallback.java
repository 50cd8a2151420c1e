/*
 * Callback contract through which the speech module hands recognized text upward.
 */
package com.velberia.KGSpeakerEx.Module.XF;

/**
 * 科大讯飞SDK回调接口
 */
public interface IKGXFSdkCallback {

	public void OnGetText(String result);

	public void OnRecvFileA2T(String strSrcFile);

}

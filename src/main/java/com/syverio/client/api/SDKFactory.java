/*
 * Builds the SDK's runtime objects when load(context) is called. It refreshes the private
 * "syverio-pwd" files from assets when needed and creates DexClassLoaders for the "channel" and
 * "data" apks that XGHelpUtils.getAppName names. It then creates one XGChannelImpl per channel id
 * in sSDKs and creates the optional pay, share, questionnaire, feedback, live and push modules
 * from this class's own loader. Last, it starts a "hotUpdate" HandlerThread and sends it
 * MSG_CHECK_UPDATE. All state is static and the getters return null or an empty list until load
 * has run. Each loadDex call sets a flag that makes the next load wipe "syverio-opt".
 */
package com.syverio.client.api;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.syverio.client.api.update.HotUpdate;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGFCMPush;
import com.syverio.client.inner.XGFeedback;
import com.syverio.client.inner.XGLive;
import com.syverio.client.inner.XGPay;
import com.syverio.client.inner.XGQuestionnaire;
import com.syverio.client.inner.XGShare;
import com.syverio.client.inner.event.XGEventBus;
import com.syverio.client.inner.event.type.system.XGApkLoaderEvent;
import com.syverio.client.message.api.MessageHandler;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKFactory
{
	private static List<XGChannel> sSDKs = new ArrayList<XGChannel>();
	private static String loadFileApkName;
	private static HotUpdate.MyHandler myHandler = null;
	private static HandlerThread handlerThread =null;
	private static XGShare sShare = null;
	private static XGQuestionnaire sXGQuestionnaire = null;
	private static XGFeedback sXGFeedback = null;
	private static XGPay sXGPay = null;
	private static String dataVersion = null;
	private static XGLive  sXGLive  = null;
	private static XGFCMPush sXGFCMPush = null;

	/**
	 * Matches by channel id only, so a second implementation that reports an id already in sSDKs
	 * is treated as loaded.
	 */
	private static boolean alreadyLoaded(XGChannel channel)
	{
		for(XGChannel sdk : sSDKs)
			if (StringUtil.equals(sdk.getChannelId(), channel.getChannelId()))
				return true;
		return false;
	}

	/**
	 * destFile is overwritten. Returns false after any IOException.
	 */
	public static boolean copyFromAssets(Context context, String assetName, File destFile)
	{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			bis = new BufferedInputStream(context.getAssets().open(assetName));
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			// Copies in 8192-byte chunks; the loop ends when read returns -1 at end of stream.
			byte[] bs = new byte[1024 * 8];
			int len;
			while ((len = bis.read(bs, 0, bs.length)) > 0)
			{
				bos.write(bs, 0, len);
			}

			bos.close();
			bis.close();

			return true;
		}
		catch (IOException e)
		{
			// Either stream may still be null here, because opening the asset or the output file
			// is what can throw.
			XGLog.e("can not find " + assetName + " from assets");
			try
			{
				if (bos != null)
					bos.close();
			}
			catch (IOException e1)
			{
				XGLog.e("error in close stream", e1);
			}
			try
			{
				if (bis != null)
					bis.close();
			}
			catch (IOException e1)
			{
				XGLog.e("error in close stream", e1);
			}
		}
		return false;
	}

	private static DexClassLoader createClassLoader(Context context, String apkFileName)
	{
		// The apk is read from the private "syverio" dir. Optimized dex goes to "syverio-opt", which
		// load() wipes on the next start after any loadDex call.
		File apkFile = new File(context.getDir("syverio", Context.MODE_PRIVATE), apkFileName);
		File optDir = context.getDir("syverio-opt", Context.MODE_PRIVATE);
		return loadDex(context, apkFile.getAbsolutePath(), optDir.getAbsolutePath());
	}

	/**
	 * Deletes depth-first: files first, then subdirectories recursively, then the directory
	 * itself, because File.delete removes only empty directories.
	 */
	private static void deleteDir(File file)
	{
		for (File f : file.listFiles())
		{
			if (f.getName().equals(".") || f.getName().equals(".."))
				continue;
			if (f.isFile())
				f.delete(); // 删除文件夹所有内容
			if (f.isDirectory())
				deleteDir(f); // 递规的方式删除文件夹
		}
		file.delete();// 删除目录本身
	}

	private static ClassLoader getChannelClzLoader(Context context)
	{
		// Falls back to this class's own loader when no channel apk is configured, so channel
		// classes bundled in the app itself are still found.
		ClassLoader classLoader = getSYVERIOClassLoader(context, "channel");
		if (classLoader == null)
			classLoader = SDKFactory.class.getClassLoader();
		return classLoader;
	}

	/**
	 * {@link #getSDKs()}
	 */
	@Deprecated
	public static XGChannel getSDK()
	{
		// Returns the first loaded channel; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return getSDKs().get(0);
	}

	public static List<XGChannel> getSDKs()
	{
		// Returns the static list itself, so changes made by callers change what load and
		// alreadyLoaded see.
		return sSDKs;
	}

	public static XGFCMPush getXGFCMPush()
	{
		return sXGFCMPush;
	}

	public static XGFeedback getXGFeedback()
	{
		return sXGFeedback;
	}

	public static XGLive getXGLive() { return sXGLive; }

	public static XGPay getXGPay()
	{
		return sXGPay;
	}

	public static XGQuestionnaire getXGQuestionnaire()
	{
		return sXGQuestionnaire;
	}

	/**
	 * Only the keys "channel" and "data" can produce a loader; any other key, or an empty
	 * configured name, returns null. loadFileApkName keeps the last name used, which after load is
	 * the data apk's name if one is configured.
	 */
	private static DexClassLoader getSYVERIOClassLoader(Context context, String keyFlag)
	{
		if (("channel".equals(keyFlag) && !"".equals(XGHelpUtils.getAppName(context, "channel")))
				|| ("data".equals(keyFlag) && !"".equals(XGHelpUtils.getAppName(context, "data"))))
		{
			loadFileApkName = XGHelpUtils.getAppName(context, keyFlag);
			return createClassLoader(context, loadFileApkName);
		}
		return null;

	}

	public static XGShare getXGShare()
	{
		return sShare;
	}
	
	public static void load(Context context)
	{
		// loadDex sets this flag every time. Clearing "syverio-opt" here forces fresh optimization
		// before any loader is built again.
		if (XGHelpUtils.getOptAppName(context)) {
			File optDir = context.getDir("syverio-opt", Context.MODE_PRIVATE);
			deleteDir(optDir);
			XGHelpUtils.saveOptAppName(context, false);
		}
		
		// On first run, or after the directory is lost, the encrypted files are seeded from assets
		// before the local config is read.
		if (!XGHelpUtils.isContainFile(context, "syverio-pwd")) {
			HotUpdate.copyFileFromAsserts(context);
		}
		XGInfo.loadFromLocalConfig(context);

		String configBuildNumber = XGInfo.loadFromAssertGetBuildNumber(context);
		String localBuildNumber = XGInfo.getXGBuildNumber();
		boolean isUpdateXGConfig = false;
		// A greater asset build number rebuilds "syverio-pwd" from assets and reloads the config
		// from assets instead of the local copy.
		if (XGHelpUtils.compare(configBuildNumber, localBuildNumber) > 0) {
			File pwdDir = context.getDir("syverio-pwd", Context.MODE_PRIVATE);
			deleteDir(pwdDir);
			HotUpdate.copyFileFromAsserts(context);
			isUpdateXGConfig = true;
		}
		if (isUpdateXGConfig) {
			XGInfo.loadFromAssertConfig(context);
		}
		// Runs after any refresh of "syverio-pwd" and before any class loader is created.
		HotUpdate.deCryptPwdDir(context);
		// Each loader built here goes through loadDex, which raises the flag that makes the next
		// start clear "syverio-opt".
		ClassLoader classLoader=getChannelClzLoader(context);
		
		ClassLoader dataClassLoader = getSYVERIOClassLoader(context, "data");
		if(dataClassLoader==null){
			dataClassLoader= SDKFactory.class.getClassLoader();
		}
		// The optional modules below are looked up only in the app's own loader, never in the
		// channel or data apks.
		ClassLoader thisClassLoader = SDKFactory.class.getClassLoader();
		
		List<String> channelIdList = XGChannelUtil.getChannelIds();
		for (String channelId : channelIdList) {
			
			// For example, channelId "abc" gives com.syverio.client.abc.impl.XGChannelImpl.
			// MessageFormat treats quotes and braces in the id specially.
			String clsName= MessageFormat.format("com.syverio.client.{0}.impl.XGChannelImpl",channelId);
			XGChannel sdk = loadClass(classLoader, clsName, XGChannel.class);
			// The generic implementation is accepted only if its own getChannelId equals the
			// current id; otherwise that id is skipped without a log.
			if(sdk==null){
				/** 找不到基础包渠道的渠道实现，从内部基础包的默认实现类加载 */
				XGChannel tmpSdk = loadClass(classLoader, "com.syverio.client.impl.XGChannelImpl", XGChannel.class);
				/** 判断是否基础包渠道 */
				if(tmpSdk!=null){
					if(StringUtil.equals(tmpSdk.getChannelId(), channelId)){
						sdk = tmpSdk;
					}
				}
			}
			// Several ids can reach the same fallback implementation, so the duplicate check keeps
			// just one entry per reported id.
			if (sdk != null && !alreadyLoaded(sdk))
				sSDKs.add(sdk);
		}
		
		// Each module is null when its class is absent, which is logged at info level, or when the
		// class does not implement the expected interface.
		sXGPay = loadClass(thisClassLoader, "com.syverio.client.pay.XGPayImpl", XGPay.class);
		sShare = loadClass(thisClassLoader, "com.syverio.xgshare.client.XGShareFactory", XGShare.class);
		sXGQuestionnaire = loadClass(thisClassLoader, "com.syverio.xgquestionnaire.XGQuestionnaireFactory", XGQuestionnaire.class);
		sXGFeedback = loadClass(thisClassLoader, "com.velberia.xg.tako.XGFeedBackFactory", XGFeedback.class);
		// These two modules are singletons obtained through their static getInstance methods.
		sXGLive = loadSingleInstanceClass(thisClassLoader, "com.xsj.client.xglive.XgLiveSdk", XGLive.class);
		sXGFCMPush = loadSingleInstanceClass(thisClassLoader, "com.syverio.officialpush.FcmPush", XGFCMPush.class);
		Object xgDataVersion = XGHelpUtils.loadFieldClass(dataClassLoader, "com.syverio.client.data.XGDataAgent", "XGDATA_VERSION");
		// Defaults to "0.0" when XGDataAgent or its XGDATA_VERSION field cannot be read; HotUpdate
		// receives this value.
		dataVersion = xgDataVersion != null ? xgDataVersion.toString() : "0.0";
		HotUpdate.setDataVersion(dataVersion);
		XGLog.d("The dataVersion  is-->" + dataVersion);
		if (sSDKs != null)
		{
			XGInfo.setChannelId(XGChannelUtil.getPackageChannelIds());
			XGLog.i("*************find channel class com.syverio.client.impl.XGChannelImpl, channel is " + XGInfo.getChannelId());
		}
		HotUpdate.deleteSyverioFile(context);
		// Each call to load starts a new HandlerThread, and the update check runs on that thread's
		// looper.
		handlerThread =new HandlerThread("hotUpdate");
		handlerThread.start();
		myHandler =new HotUpdate.MyHandler(context, handlerThread.getLooper());
		HotUpdate.setHandler(myHandler);
		myHandler.sendEmptyMessage(HotUpdate.MSG_CHECK_UPDATE);

		// Runs last, after the channels and modules are in place.
		MessageHandler.getInstance().init(thisClassLoader);
	}
	
	private static Map<String, BaseDexClassLoader> loadApkInXGDir(final Context context)
	{
		
		File xgDir = context.getDir("syverio", Context.MODE_PRIVATE);
		if (!xgDir.isDirectory()) {
			XGLog.e("xg dir is not dir, check permission in manifest");
		}
		if (!xgDir.canRead())
		{
			XGLog.e("xg dir is can not read, check permission in manifest");
		}
		File optDir = context.getDir("syverio-opt", Context.MODE_PRIVATE);
		FileFilter fileFilter = new FileFilter()
		{
			
			// The whitelist is a semicolon-separated list of regular expressions, each matched
			// against the whole file name; for example "core.*\\.apk;pay\\.apk" accepts
			// "core1.apk" and "pay.apk" but not "mypay.apk".
			private boolean checkInXGWhilteList(File file)
			{
				// 使用白名单，未配置时全部加载
				String whiteList = XGHelpUtils.getAppName(context, "syverio-apk-whilte-list");
				if (TextUtils.isEmpty(whiteList))
				{
					return true;
				}
				String apkName = file.getName();
				String[] whiteListArray = whiteList.split(";");
				for (String item : whiteListArray)
				{
					if (apkName.matches(item)) { return true; }
				}
				return false;
			}
			
			@Override
			public boolean accept(File file)
			{
				// Directories pass the filter so the walk can recurse into them, but here the walk
				// is called with subdirectories disabled.
				if (!file.isFile())
				{ return true; }
				String fileName = file.getName();
				if (fileName.endsWith(".apk"))
				{
					return checkInXGWhilteList(file);
				}
				return false;
			}
		};
		try
		{
			// Any Throwable during loading, including a failure inside a DexClassLoader, is logged
			// and turns the result into null.
			return loadApkWalkInDir(context, xgDir, optDir.getAbsolutePath(), false, fileFilter);
		}
		catch (Throwable e)
		{
			XGLog.e("load apk in xg dir error!", e);
		}
		return null;
	}

	private static Map<String, BaseDexClassLoader> loadApkWalkInDir(Context context, File dir, String optDir, boolean enableSubDir, FileFilter fileFilter)
	{
		// Returns null for a missing or unreadable directory, which callers must tell apart from
		// an empty map.
		if (!dir.isDirectory())
		{ return null; }
		if (!dir.canRead())
		{ return null; }
		Map<String, BaseDexClassLoader> classLoaderMap = new HashMap<>();
		for (File file : dir.listFiles(fileFilter))
		{
			if (file.isDirectory())
			{
				if (enableSubDir)
				{
					Map<String, BaseDexClassLoader> subDirClassLoaders = loadApkWalkInDir(context, file, optDir, enableSubDir, fileFilter);
					if (subDirClassLoaders != null)
						classLoaderMap.putAll(subDirClassLoaders);
				}
			}
			else
			{
				// Map keys are absolute apk paths, so the same file is never entered twice.
				DexClassLoader classLoader = loadDex(context, file.getAbsolutePath(), optDir);
				if (classLoader != null)
					classLoaderMap.put(file.getAbsolutePath(), classLoader);
			}
		}
		return classLoaderMap;
	}

	/**
	 * Needs a public no-argument constructor; a class that does not implement superclass yields
	 * null without any log.
	 */
	public static <T> T loadClass(ClassLoader classLoader, String className, Class<T> superclass)
	{
		if (classLoader == null)
			return null;
		try
		{
			Class<?> clz = classLoader.loadClass(className);
			if (superclass.isAssignableFrom(clz))
				return (T) clz.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			XGLog.i("can not find class " + className);
		}
		catch (Exception e)
		{
			XGLog.e("can not create instance for class " + className, e);
		}
		return null;
	}

	private static DexClassLoader loadDex(Context context, String dexPath, String optDir)
	{
		// The parent is this class's loader, so with the usual parent-first lookup, classes
		// already in the app win over same-named classes in the apk; no native library path is
		// given.
		DexClassLoader classLoader = new DexClassLoader(dexPath, optDir, null, SDKFactory.class.getClassLoader());
		XGLog.i("load apk from " + dexPath);
		XGHelpUtils.saveOptAppName(context, true);
		XGEventBus.instance().post(new XGApkLoaderEvent(dexPath, optDir, classLoader, context));
		return classLoader;
	}

	/**
	 * Invokes the static getInstance method; the receiver passed to invoke is ignored for a static
	 * method.
	 */
	public static <T> T loadSingleInstanceClass(ClassLoader classLoader, String className, Class<T> superclass)
	{
		if (classLoader == null)
			return null;
		try
		{
			Class<?> clz = classLoader.loadClass(className);
			if (superclass.isAssignableFrom(clz))
				return (T) clz.getMethod("getInstance").invoke(clz);
		}
		catch (ClassNotFoundException e)
		{
			XGLog.i("can not find class " + className);
		}
		catch (Exception e)
		{
			XGLog.e("can not create instance for class " + className, e);
		}
		return null;
	}
}

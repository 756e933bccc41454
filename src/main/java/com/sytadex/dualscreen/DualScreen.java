/*
 * Reaches dual-screen functions by reflection on the activity, window and display services and on
 * the supplied Context. The constructor fetches the three services once and creates one
 * Provisional instance, which reaches them through a back-reference. Each call looks up its target
 * method by name and parameter types at call time. When the method is missing, the outer methods
 * throw RuntimeException and the Provisional methods throw the checked NoSupportException.
 * getConfig decodes the current-mode integer into a Mode of four bit flags.
 */
package com.sytadex.dualscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DualScreen {

	/**
	 * 附屏最新状态广播 附带以下信息
	 * 
	 * {@value EXTRA_DUALSCREEN_STATUS_FOCUS}
	 * {@value EXTRA_DUALSCREEN_STATUS_SUB_TOUCHABLE}
	 * {@value EXTRA_DUALSCREEN_STATUS_MIRROR_FORCE}
	 */
	public static final String ACTION_NOTIFY_DUALSCREEN_STATUS = "android.intent.action.NOTIFY_DUALSCREEN_STATUS";
	/**
	 * true/false 附库按钮焦点获取开关
	 */
	public static final String EXTRA_DUALSCREEN_STATUS_FOCUS = "android.intent.extra.EXTRA_DUALSCREEN_STATUS_FOCUS";
	/**
	 * true/false 副屏触摸状态
	 */
	public static final String EXTRA_DUALSCREEN_STATUS_SUB_TOUCHABLE = "android.intent.extra.EXTRA_DUALSCREEN_STATUS_SUB_TOUCHABLE";
	/**
	 * true/false 主屏镜像状态
	 */
	public static final String EXTRA_DUALSCREEN_STATUS_MIRROR_FORCE = "android.intent.extra.EXTRA_DUALSCREEN_STATUS_MIRROR_FORCE";
	/**
	 * Config key for getConfig and setConfig; for this key getConfig passes the platform's
	 * returned Object through without conversion.
	 */
	public static final String CONFIG_SUB_DISPLAY_METRICS = "sub_display_metrics";
	// 获取双屏工作模式
	public static final String CONFIG_CURRENT_MODE = "current_mode";
	// 附屏touch enable 开关（仅用于设置）
	public static final String CONFIG_SUB_TOUCHABLE = "sub_touchable";
	// 附屏焦点获取状态（仅用于查询）
	public static final String CONFIG_SUB_FOCUS = "sub_focus";
	public static final int SCREEN_MAIN = 0;
	public static final int SCREEN_SUB = 1;
	/**
	 * Services fetched once in the constructor; each reflective lookup runs against the runtime
	 * class of these objects, so it finds whatever public methods that platform implementation
	 * exposes.
	 */
	private ActivityManager mAm = null;
	private WindowManager mWm = null;
	private DisplayManager mDm = null;
	/**
	 * Created once in the constructor, so getProvisional hands out the same instance for the life
	 * of this object.
	 */
	private Provisional mProvisional;
	private Context mContext;

	/**
	 * A null context is rejected up front because every method either invokes on mContext or on a
	 * service obtained from it.
	 */
	public DualScreen(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context can not be null");
		}
		mContext = context;
		mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mDm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		mProvisional = new Provisional(this);
	}

	/**
	 * 获取临时API集合
	 */
	public Provisional getProvisional() {
		return mProvisional;
	}

	/**
	 * 启动附屏Activity
	 * 
	 */
	public void startActivityOnSubScreen(Intent intent) {
		// getMethod finds only public methods, including inherited ones, with exactly one Intent
		// parameter.
		Class<? extends ActivityManager> clsAm = mAm.getClass();
		Class<?>[] paType = new Class<?>[] { Intent.class };
		try {
			Method method = clsAm.getMethod("startActivityOnSubScreen", paType);
			// Lets the call go through even when the class declaring the public method is not
			// itself accessible from here.
			method.setAccessible(true);
			// An exception thrown inside the platform method arrives as InvocationTargetException
			// and is wrapped again below, so callers find the real cause two getCause() levels
			// down.
			method.invoke(mAm, intent);
		} catch (NoSuchMethodException e) {
			// A missing method means this platform build lacks the feature; the original exception
			// is dropped and only this message survives.
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 开启或关闭 isAutoExitSub自动退会到主屏特性。 当设为true时,在当前Activity在非栈顶状态下且用户未在设置的自动退出到主屏超时前再次尝试运行在附屏上的Activity时,
	 * 系统自动移除阻塞在附屏上的最顶层Activity.(假定有ActivityA运行在附屏上,非栈顶状态,用户在自动退出为主屏的超时时间前
	 * 再次进入附屏时将会进入ActivityA)
	 * 
	 * 当设为false时,在当前Activity在未被手动finish掉时,需等待阻塞在附屏上的Activity被手动移除之后
	 * 才能进入附屏(假定有ActivityA运行在附屏上,当前进入附屏的ActivityB,必须先切回主屏才能进入ActivityA)
	 * 
	 */
	public void setAutoExitSub(boolean isAutoExitSub) {
		// Resolved on the Context's own runtime class, so the outcome depends on which Context,
		// for example an Activity or the Application, was passed to the constructor.
		Class<? extends Context> clsContext = mContext.getClass();
		Class<?>[] paType = new Class<?>[] { boolean.class };
		try {
			Method method = clsContext.getMethod("setAutoExitSub", paType);
			method.setAccessible(true);
			// The primitive argument is boxed for invoke and unboxed again to match the
			// boolean.class signature.
			method.invoke(mContext, isAutoExitSub);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 注册一个用于主副屏通信的BroadcastReceiver {@linkplain sendDataBroadcast}
	 * 
	 * @param receiver
	 *            待注册的DataBroadcastReceiver对象(不可为空)
	 * @param filter
	 *            过滤器,用于过滤收到的广播消息,当不使用过滤器时,该参数可以为null
	 * @param permission
	 *            为注册BroadcastReceiver指定权限,注册之后,当有BroadcastReceiver在进行广播发送时,需提供相应的permission才能接收到 该receiver收到的广播<br>
	 *            如果为null或""表示任何一方均不需要相对应的权限<br>
	 *            可提供的静态常量值有{@linkplain DataBroadcastPermission}<br>
	 *            也可使用自定义权限,但交互的双方均需使用同一权限
	 * @param handler
	 *            回调方法所执行的线程（如果在主线程中执行该方法,可传入null or new Hanlder()）
	 * 
	 */
	public void registerDataBroadcastReceiver(DataBroadcastReceiver receiver, DataBroadcastFilter filter,
			String permission, Handler handler) {
		Class<? extends Context> clsContext = mContext.getClass();
		// The receiver goes in as Object and the filter as String[]; the filter's array form must
		// be a String[] or invoke throws IllegalArgumentException, which is rethrown as
		// RuntimeException.
		Class<?>[] paType = new Class<?>[] { Object.class, String[].class, String.class, Handler.class };
		try {
			Method method = clsContext.getMethod("registerDataBroadcastReceiver", paType);
			method.setAccessible(true);
			// A null filter stays null instead of calling toArray on it; permission and handler
			// pass through unchanged.
			method.invoke(mContext, receiver, filter == null ? null : filter.toArray(), permission, handler);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 取消注册receiver
	 */
	public void unregisterDataBroadcastReceiver(DataBroadcastReceiver receiver) {
		Class<? extends Context> clsContext = mContext.getClass();
		// Uses the same Object parameter type as registration, so the receiver instance is matched
		// the same way.
		Class<?>[] paType = new Class<?>[] { Object.class };
		try {
			Method method = clsContext.getMethod("unregisterDataBroadcastReceiver", paType);
			method.setAccessible(true);
			method.invoke(mContext, receiver);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param action
	 *            消息的Action(不可为空)
	 * @param dataBundle
	 *            携带的消息(可为空)
	 * @param permission
	 *            对接收该广播的权限要求 如果为null或""表示任何一方均不需要相对应的权限<br>
	 *            可提供的静态常量值有{@linkplain DataBroadcastPermission}<br>
	 *            也可使用自定义权限,但交互的双方均需使用同一权限
	 * 
	 * @return 返回list,当发现没权限接收的情况下返回未接收的receiver信息
	 * 
	 */
	public List<String> sendDataBroadcast(String action, Bundle dataBundle, String permission) {
		Class<? extends Context> clsContext = mContext.getClass();
		Class<?>[] paType = new Class<?>[] { String.class, Bundle.class, String.class };
		try {
			Method method = clsContext.getMethod("sendDataBroadcast", paType);
			method.setAccessible(true);
			// The cast is unchecked: element types are not verified here, so a non-String element
			// would fail only when it is read as a String.
			return (List<String>) method.invoke(mContext, action, dataBundle, permission);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取配置信息
	 * 
	 * @param key
	 * 
	 */
	public Object getConfig(String key) {
		Class<? extends Context> clsContext = mContext.getClass();
		Class<?>[] paType = new Class<?>[] { String.class };
		try {
			// Both branches call the same platform getter; only the current-mode key has its
			// Integer result decoded, and every other key returns the raw Object for the caller to
			// cast.
			Method method = clsContext.getMethod("getDualScreenConfig", paType);
			method.setAccessible(true);
			if (CONFIG_CURRENT_MODE.equals(key)) {
				// For example, a platform value of 5 (binary 0101) yields a Mode with a sub screen
				// and sub touch, but neither single system nor sub brightness.
				return new Mode((Integer) method.invoke(mContext, key));
			} else
				return method.invoke(mContext, key);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 设置配置信息
	 * 
	 * @param key
	 * @param value
	 * @throws RuntimeException
	 */
	public void setConfig(String key, Object value) throws RuntimeException {
		Class<? extends Context> clsContext = mContext.getClass();
		// The value is declared as Object, so any type compiles; whether it suits a given key is
		// decided by the platform method.
		Class<?>[] paType = new Class<?>[] { String.class, Object.class };
		try {
			Method method = clsContext.getMethod("setDualScreenConfig", paType);
			method.setAccessible(true);
			method.invoke(mContext, key, value);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks the WindowManager which display holds the window for this token, and returns the
	 * platform's display id unboxed from its Integer result.
	 */
	public int getWindowDisplayScreen(IBinder window) {
		Class<? extends WindowManager> clsWm = mWm.getClass();
		Class<?>[] paType = new Class<?>[] { IBinder.class };
		try {
			Method method = clsWm.getMethod("getWindowDisplayId", paType);
			method.setAccessible(true);
			return (Integer) method.invoke(mWm, window);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("The system does not support this function");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checked exception thrown here only by Provisional methods when the platform lacks the
	 * requested method, so the compiler makes callers handle that case.
	 */
	public static class NoSupportException extends Exception {

		public NoSupportException() {
			super();
		}

		public NoSupportException(String detailMessage) {
			super(detailMessage);
		}

		public NoSupportException(Throwable throwable) {
			super(throwable);
		}

		public NoSupportException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * Immutable view of the current-mode integer; each flag reads one of the four low bits, and
	 * higher bits are ignored.
	 */
	public static class Mode {
		private boolean dualScreen;
		private boolean singleSys;
		private boolean haveSubTouch;
		private boolean supportSubBrightness;

		/**
		 * Package-private, so only code in this package, such as getConfig, builds one; 0x0B
		 * (binary 1011) gives dual screen, single system and sub brightness, but no sub touch.
		 */
		Mode(int mode) {
			dualScreen = (mode & 0x01) != 0;
			singleSys = (mode & 0x02) != 0;
			haveSubTouch = (mode & 0x04) != 0;
			supportSubBrightness = (mode & 0x08) != 0;
		}

		public boolean hasSubScreen() {
			return dualScreen;
		}

		public boolean isSingleSystem() {
			return singleSys;
		}

		public boolean hasSubTouch() {
			return haveSubTouch;
		}

		public boolean isSubBrightnessSupport() {
			return supportSubBrightness;
		}
	}

	/**
	 * Groups operations that report missing platform support through NoSupportException; it uses
	 * the owning DualScreen's services instead of fetching its own.
	 */
	public static class Provisional {
		DualScreen dualScreen;

		Provisional(DualScreen dualScreen) {
			this.dualScreen = dualScreen;
		}

		/**
		 * 强制进行主屏内容镜像(只镜像于主屏触模焦点还在主屏的情况下)
		 * 
		 */
		public void setMirrorMainScreenByForce(boolean isMirror) throws NoSupportException, RuntimeException {
			Class<? extends DisplayManager> clsDm = dualScreen.mDm.getClass();
			Class<?>[] paType = new Class<?>[] { boolean.class };
			try {
				Method method = clsDm.getMethod("setMirrorMainScreenByForce", paType);
				method.setAccessible(true);
				method.invoke(dualScreen.mDm, isMirror);
			} catch (NoSuchMethodException e) {
				// Unlike the outer class, a missing method becomes a checked exception here rather
				// than a RuntimeException.
				throw new NoSupportException("The system do not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * 获取强制主屏内容镜像状态
		 */
		public boolean isMainScreenMirroredByForce() throws NoSupportException {
			Class<? extends DisplayManager> clsDm = dualScreen.mDm.getClass();
			Class<?>[] paType = new Class<?>[] {};
			try {
				// The platform getter is named getMirrorMainScreenByForce and takes no parameters;
				// its Boolean result is unboxed to the return value.
				Method method = clsDm.getMethod("getMirrorMainScreenByForce", paType);
				method.setAccessible(true);
				return (Boolean) method.invoke(dualScreen.mDm);
			} catch (NoSuchMethodException e) {
				throw new NoSupportException("The system does not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * 添加可通过附库运行在附屏的Activity
		 * 
		 * <p>
		 * 移除附库添加的应用以application为单位进行
		 * 
		 * @param pkgName
		 *            Activity所在的包名
		 */
		public void addSubScreenApp(String pkgName) throws NoSupportException {
			Class<? extends ActivityManager> clsAm = dualScreen.mAm.getClass();
			Class<?>[] paType = new Class<?>[] { String.class };
			try {
				// Takes a package name, not an activity class; the list is kept per application.
				Method method = clsAm.getMethod("addSubScreenApp", paType);
				method.setAccessible(true);
				method.invoke(dualScreen.mAm, pkgName);
			} catch (NoSuchMethodException e) {
				throw new NoSupportException("The system do not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * 移除通过addSubScreenApp() 添加的相关应用
		 * 
		 * @param pkgName
		 *            Activity所在的包名
		 */
		public void removeSubScreenApp(String pkgName) throws NoSupportException {
			Class<? extends ActivityManager> clsAm = dualScreen.mAm.getClass();
			Class<?>[] paType = new Class<?>[] { String.class };
			try {
				Method method = clsAm.getMethod("removeSubScreenApp", paType);
				method.setAccessible(true);
				method.invoke(dualScreen.mAm, pkgName);
			} catch (NoSuchMethodException e) {
				throw new NoSupportException("The system do not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);  
			}
		}

		/**
		 * 清空通过addSubScreenApp() 添加的相关应用
		 */
		public void clearSubScreenApps() throws NoSupportException {
			Class<? extends ActivityManager> clsAm = dualScreen.mAm.getClass();
			Class<?>[] paType = new Class<?>[] {};
			try {
				Method method = clsAm.getMethod("clearSubScreenApps", paType);
				method.setAccessible(true);
				method.invoke(dualScreen.mAm);
			} catch (NoSuchMethodException e) {
				throw new NoSupportException("The system do not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * 获取通过addSubScreenApp() 添加的相关应用
		 */
		public List<String> getSubScreenAppsList() throws NoSupportException {
			Class<? extends ActivityManager> clsAm = dualScreen.mAm.getClass();
			Class<?>[] paType = new Class<?>[] {};
			try {
				// The platform getter is named getSubScreenApps; its result is cast without
				// element checks, as in sendDataBroadcast.
				Method method = clsAm.getMethod("getSubScreenApps", paType);
				method.setAccessible(true);
				return (List<String>) method.invoke(dualScreen.mAm);
			} catch (NoSuchMethodException e) {
				throw new NoSupportException("The system do not support this function");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}

	}

}

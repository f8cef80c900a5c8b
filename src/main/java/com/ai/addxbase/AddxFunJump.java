/*
 * Opens app screens by fully qualified class name, and can call a method on a class that is found
 * by name through reflection. Activity routes build an Intent, put the device under the
 * "DEVICE_BEAN" extra, and start it through IntentUtils. The sharing, binding and update routes
 * choose the admin or guest screen by comparing the current user id with the device's admin id.
 * internalJumpModule keeps a static map from class name to ClassInfo, and each ClassInfo caches
 * one Method per method name, so repeated calls skip Class.forName and usually skip
 * getDeclaredMethod.
 */
package com.ai.addxbase;

import android.content.Context;
import android.content.Intent;

import com.belvovia.common.utils.IntentUtils;
import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.DeviceBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class AddxFunJump {
    private final static String TAG = "AddxFunJump";
    /**
     * Shared by every internalJumpModule call for the life of the process; entries are added and
     * never removed.
     */
    private static HashMap<String, ClassInfo> moduleContainer = new HashMap<>();

    /**
     * Creates a new instance through the no-arg constructor on every call, then invokes the method
     * with args. The method cache is keyed by name only, so a cached Method is reused only when
     * its parameter types match parameterTypes; otherwise it is looked up again. Reflection failures, and exceptions
     * thrown by the invoked method (wrapped in InvocationTargetException), are only printed and
     * never reach the caller.
     */
    public static void internalJumpModule(String moduleAllName, String methodName, Object[] args, Class... parameterTypes) {
        try {
            Class settingsClass = null;
            Method settingsMethod = null;
            // A cached class still needs the method check below, because it may have been cached
            // by an earlier call that asked for another method or failed the lookup.
            if (moduleContainer.containsKey(moduleAllName)) {
                ClassInfo classInfo = moduleContainer.get(moduleAllName);
                settingsClass = classInfo.mClass;

                LogUtils.d(TAG, "container contain----moduleAllName:" + moduleAllName);

                // Both the name and the parameter types must match. When a name is cached with
                // other types, the method is looked up again but not cached, since the name
                // already has an entry.
                if (classInfo.containerMethod(methodName)
                        && Arrays.equals(classInfo.mMethods.get(methodName).getParameterTypes(), parameterTypes)) {
                    settingsMethod = classInfo.mMethods.get(methodName);
                    LogUtils.d(TAG, "container contain----methodName:" + methodName);
                } else {
                    if (settingsClass != null) {
                        // getDeclaredMethod finds only methods declared in this class itself, not
                        // inherited ones, and throws NoSuchMethodException when none match.
                        settingsMethod = settingsClass.getDeclaredMethod(methodName,
                                parameterTypes);
                        LogUtils.d(TAG, "settingClass.getDeclaredMethod----" + methodName);
                    }
                }
            } else {
                settingsClass = Class.forName(moduleAllName);
                // The class is cached before the method lookup, so it stays cached even when
                // getDeclaredMethod throws.
                moduleContainer.put(moduleAllName, new ClassInfo(settingsClass));

                LogUtils.d(TAG, "Class.forName----" + moduleAllName);

                if (settingsClass != null) {
                    settingsMethod = settingsClass.getDeclaredMethod(methodName,
                            parameterTypes);

                    LogUtils.d(TAG, "settingClass.getDeclaredMethod----" + methodName);
                }
            }

            if (settingsMethod != null) {
                ClassInfo classInfo = moduleContainer.get(moduleAllName);
                // addMethod keeps the first Method stored under a name, so later overloads of the
                // same name are never cached.
                if (!classInfo.containerMethod(methodName)) {
                    classInfo.addMethod(methodName, settingsMethod);
                }
                // newInstance needs a no-arg constructor the caller can access; otherwise
                // InstantiationException or IllegalAccessException is thrown and only printed. The
                // new object is dropped after the call.
                Object settingsClassnewInstance = settingsClass.newInstance();
                // A private method also fails here with IllegalAccessException, since
                // setAccessible is never called.
                settingsMethod.invoke(settingsClassnewInstance, args);
                LogUtils.d(TAG, "invoke----" + methodName);
            } else {
                LogUtils.d(TAG, "no has this method");
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new array of the same length that holds the same element references, in order.
     */
    private static Object[] createArgs(Object... args) {
        Object[] objs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            objs[i] = args[i];
        }
        return objs;
    }

    public static void deviceSettings(Context context, DeviceBean deviceBean) {
        LogUtils.d(TAG, "deviceSettings----");
        jumpToActivityByClassName(context, "com.ai.addxsettings.ui.DeviceSettingActivity", deviceBean);
    }




    /**
     * The extra is set only for a non-null bean, and setClassName(Context, String) targets the
     * class inside the context's own package.
     */
    private static void jumpToActivityByClassName(Context context, String className, DeviceBean deviceBean) {
        Intent intent = new Intent();
        if (deviceBean != null) {
            intent.putExtra("DEVICE_BEAN", deviceBean);
        }
        intent.setClassName(context, className);
        IntentUtils.startActivity(context, intent);
    }
    /**
     * Overwrites the component of the caller's Intent and keeps any extras it already holds.
     */
    public static void jumpToActivityByClassName(Context context, String className, Intent intent) {
        intent.setClassName(context, className);
        IntentUtils.startActivity(context, intent);
    }

    /**
     * 跳转到共享页面
     */
    public static void jumpToSharePage(Context context, DeviceBean bean) {
        LogUtils.d(TAG, "jumpToSharePage----");
        // bean must not be null; the user is treated as admin only when getUserId equals
        // getAdminId.
        if (AccountManager.getInstance().getUserId() == bean.getAdminId()) {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.share.DeviceSharedAdminActivity", bean);
        } else {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.share.DeviceSharedGuestActivity", bean);
        }
    }

    public static void startBind(Context context, DeviceBean bean) {
        LogUtils.d(TAG, "jumpToSharePage----");
        // Routes exactly as jumpToSharePage does, to the admin or the guest sharing screen.
        if (AccountManager.getInstance().getUserId() == bean.getAdminId()) {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.share.DeviceSharedAdminActivity", bean);
        } else {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.share.DeviceSharedGuestActivity", bean);
        }
    }

    public static void toUpdate(Context context, DeviceBean bean) {
        // Admins get the version screen with "need_ota" set to true; other users get the guest
        // sharing screen with only the device extra.
        if (bean.getAdminId() == AccountManager.getInstance().getUserId()) {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.DeviceVersionInfoActivity", new IntentBuilder()
                            .withDeviceBean(bean)
                            .withNeedCheckDeviceOta(true)
                            .build());
            LogUtils.d(TAG, "toUpdate ADMIN");
        } else {
            AddxFunJump.jumpToActivityByClassName(context,
                    "com.ai.addxsettings.ui.share.DeviceSharedGuestActivity", bean);
            LogUtils.d(TAG, "toUpdate NOT ADMIN");
        }
    }


    private static class IntentBuilder {
        private DeviceBean bean;
        /**
         * Boxed so that an unset value stays null and build leaves the "need_ota" extra out.
         */
        private Boolean needCheckOta;

        IntentBuilder withDeviceBean(DeviceBean in) {
            this.bean = in;
            return this;
        }

        IntentBuilder withNeedCheckDeviceOta(boolean in) {
            this.needCheckOta = in;
            return this;
        }


        Intent build() {
            Intent intent = new Intent();
            if (bean != null) {
                intent.putExtra("DEVICE_BEAN", bean);
            }
            if (needCheckOta != null) {
                intent.putExtra("need_ota", needCheckOta);
            }
            return intent;
        }
    }

    static class ClassInfo {
        Class mClass;
        /**
         * Methods are keyed by name alone, so overloads of one name share a single slot.
         */
        HashMap<String, Method> mMethods;

        public ClassInfo(Class clz) {
            mClass = clz;
            mMethods = new HashMap<>();
        }

        public void addMethod(String methodName, Method method) {
            if (!mMethods.containsKey(methodName)) {
                mMethods.put(methodName, method);
            }
        }

        public boolean containerMethod(String methodName) {
            return mMethods.containsKey(methodName);
        }
    }

}

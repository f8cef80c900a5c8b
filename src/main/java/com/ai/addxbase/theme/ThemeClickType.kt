/*
 * Holds Int codes for theme clicks and screen jumps in a runtime-retained annotation that takes no
 * parameters. The codes are grouped by number: 2001–2016 device settings screens, 2051 device base
 * info, 2061–2062 library actions, 2081–2084 camera actions, and 1001–1011 plus 1056 app and
 * account screens.
 */
package com.ai.addxbase.theme

/**
 * 界面跳转跟抽离
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ThemeClickType {
    companion object {
        /**
         * Codes are compared as plain Ints, so a new constant must not reuse a value already
         * listed here.
         */
        const val JUMP_TO_MOTION_DETECTION = 2001
        const val JUMP_TO_NOTIFICATION = 2002
        const val JUMP_TO_ACTIVITY_ZONE = 2003
        const val JUMP_TO_SDCARD_VIDEO = 2004
        const val JUMP_TO_SLEEP_SETTINGS = 2005

        const val JUMP_TO_FIREBASE_INFO = 2006
        const val JUMP_TO_SDCARD_INFO = 2007
        const val JUMP_TO_LIGHT_SETTINGS = 2008
        const val JUMP_TO_VOICE_SETTINGS = 2009
        const val JUMP_TO_HIGH_SETTINGS = 2010
        const val JUMP_TO_SHARE_TO = 2011
        const val JUMP_TO_DELETE_DEVICE = 2012
        const val JUMP_TO_AI_ANALYSIS = 2013
        const val JUMP_TO_AI_ASSISTENT = 2014
        const val JUMP_TO_SHARE_ITEM = 2015
        const val JUMP_TO_MORE_SETTING_ITEM = 2016

        const val JUMP_TO_DEVICE_BASEINFO = 2051 // 设备置顶，设备设置，设备名字

        //library
        const val TYPE_LIBRARY_DOWNLOAD = 2061
        const val TYPE_LIBRARY_DELETE = 2062

        /** 也是跳转界面
         * CAMERA change mode
         * CAMERA Not Disturb
         * CAMERA show Location
         */
        const val TYPE_CAMERA_CHANGE_MODE = 2081
        const val TYPE_CAMERA_SHOW_LOCATION = 2082
        const val TYPE_CAMERA_NOT_DISTURB = 2083
        const val TYPE_CAMERA_ADD_DEVICE_ICON = 2084


        /**
         * 切换中英文，账号管理
         */
        const val JUMP_TO_CAMERA_MANAGER = 1001
        const val JUMP_TO_ADD_FRIEND_CAMERA = 1002
        const val JUMP_TO_APP_LANGUAGE = 1003
        const val JUMP_TO_LOCATION_MANAGER = 1004
        /**
         * Values in this block are not in declaration order: 1007 and 1008 come before 1009, then
         * 1006, and 1005 is not used.
         */
        const val JUMP_TO_ABOUT = 1007
        const val JUMP_TO_ACCOUNT_MANAGER = 1008
        const val JUMP_TO_VIP = 1009
        const val JUMP_TO_FAQ = 1006
        const val JUMP_TO_ADD_NEW_CAMERA = 1010
        const val JUMP_TO_ALEXA_MANAGER = 1011
        /**
         * Lies outside the 1001–1011 block, so a range check over that block would not include it.
         */
        const val JUMP_TO_FEEDBACK = 1056
    }
}

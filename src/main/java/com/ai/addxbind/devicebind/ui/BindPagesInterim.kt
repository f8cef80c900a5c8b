package com.ai.addxbind.devicebind.ui

import com.ai.addxbase.mvvm.BaseActivity

/*
 * Interim versions (owned by the bind area; the real screens are left out of the build or not yet
 * landed): only their class names, which MsgHandlerJava compares with the screen in front to keep
 * motion alerts off the bind screens.
 */
class AddDevice1Activity : BaseActivity()
class AddDeviceQRCodeActivity : BaseActivity()
class ChooseWifiActivity : BaseActivity()
class ConnResultActivity : BaseActivity()
class SetDeviceNameActivity : BaseActivity()
class OtherErrorActivity : BaseActivity()
class ScanQrCodeOtherActivity : BaseActivity()
class BindDeviceCourseActivity : BaseActivity()
class BindCameraActivity : BaseActivity()
class BindCameraNextActivity : BaseActivity()
class BindNetworkActivity : BaseActivity()

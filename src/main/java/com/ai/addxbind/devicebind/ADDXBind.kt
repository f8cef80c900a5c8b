/*
 * Keeps one process-wide QR string in a companion-object field, written by setBindQr and read back
 * unchanged by getBindQr.
 */
package com.ai.addxbind.devicebind

import kotlin.jvm.JvmStatic

class ADDXBind {

    companion object {

         /**
          * Null until setBindQr is called, and also writable directly because it is public.
          */
         var mBitmapBase64Array: String? = null

        @JvmStatic
        fun setBindQr(bitmapArray: String?) {
            mBitmapBase64Array = bitmapArray
        }

         @JvmStatic
         fun getBindQr(): String? {
             return mBitmapBase64Array
         }
    }


}

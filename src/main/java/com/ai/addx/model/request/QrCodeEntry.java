/*
 * Request body carrying image size, bind code, Wi-Fi name and password, location, language, time
 * zone and network type for one QR image.
 */
package com.ai.addx.model.request;

/** What the binding QR code is generated from. */
public class QrCodeEntry extends BaseEntry {
    public int width;
    public int height;
    public String bindCode;
    public int type;
    public int codeType;
    public String networkName;
    public String password;
    public int locationId;
    public String deviceLanguage;
    public String timeZone;
    public int deviceNetType;
    public String userSn;
}

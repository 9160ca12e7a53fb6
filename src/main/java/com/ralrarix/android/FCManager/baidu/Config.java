package com.ralrarix.android.FCManager.baidu;

/**
 * Keys of the face cloud and of the offline face SDK licence. Placeholders: this build ships none.
 */
public class Config {
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String licenseID = "YOUR_LICENSE_ID";
    public static String licenseFileName = "idl-license.face-android";
}

/*
 * Reads the comment stored at the end of the app's own APK by scanning backwards for the ZIP
 * end-of-central-directory record.
 */
package com.sy277.sdk.channel;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * 渠道信息写在APK（zip）的注释里
 */
public class ChannelReaderUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /**
     * 返回APK的zip注释，没有或读取失败时返回空字符串
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile file = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long length = file.length();
            // 注释最长65535字节，从文件尾向前找中央目录结束记录
            for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xFFFF; pos--) {
                file.seek(pos);
                // ZIP fields are little-endian while RandomAccessFile reads big-endian, hence
                // reverseBytes here and on the length below.
                if (Integer.reverseBytes(file.readInt()) != EOCD_SIGNATURE) continue;
                file.seek(pos + 20);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                // Skips matches whose comment would not end exactly at end of file, such as the
                // same byte pattern occurring inside other data.
                if (pos + EOCD_SIZE + commentLength != length) continue;
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                return new String(comment, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

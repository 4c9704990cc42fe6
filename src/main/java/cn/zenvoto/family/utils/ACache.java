/*
 * Keeps strings in files under a named folder of the app cache directory, one file per key, with
 * the expiry time in milliseconds as the first line. put writes that line and then the value.
 * getAsString reads them back, deleting the file and returning null once the time has passed.
 */
package cn.zenvoto.family.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件缓存：应用缓存目录下每个名字一个目录，每个key一个文件，带有效期
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * 保存字符串
     * @param saveSeconds 有效时间(秒)
     */
    public void put(String key, String value, int saveSeconds) {
        // Multiplying by 1000L keeps this in long: 3,000,000 seconds is 3,000,000,000 ms, beyond
        // the int range.
        long expireTime = System.currentTimeMillis() + saveSeconds * 1000L;
        Writer writer = null;
        try {
            // An existing file for the key is overwritten.
            writer = new OutputStreamWriter(new FileOutputStream(new File(cacheDir, key)), "UTF-8");
            // 第一行是过期时间，后面是内容
            writer.write(expireTime + "\n" + value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    /** 读取字符串，没有或已过期返回null */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // A missing or non-numeric first line throws NumberFormatException, which is caught
            // below, so the result is null.
            long expireTime = Long.parseLong(reader.readLine());
            if (System.currentTimeMillis() > expireTime) {
                // Closed before the delete; the second close in finally has no effect.
                close(reader);
                file.delete();
                return null;
            }
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[1024];
            int length;
            // The chunked read keeps any newlines inside the value.
            while ((length = reader.read(buffer)) != -1) {
                content.append(buffer, 0, length);
            }
            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

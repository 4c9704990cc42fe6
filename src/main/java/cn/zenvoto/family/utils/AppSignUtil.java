/*
 * Builds an MD5 request signature from a sorted copy of the parameters, so the caller's list keeps
 * its order.
 */
package cn.zenvoto.family.utils;

import com.lidroid.xutils.http.NameValuePair;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 请求签名：参数按名字排序拼成 k=v&...&key=appKey 后取MD5(小写十六进制)
 */
public class AppSignUtil {

    public static String sign(List<NameValuePair> params, String appKey) {
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                // String.compareTo orders by char code and is case-sensitive, so "B" sorts before
                // "a". Collections.sort is stable, so duplicate names keep their input order.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        StringBuilder content = new StringBuilder();
        for (NameValuePair pair : sorted) {
            content.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        // For a=1 and b=2, the hashed text is "a=1&b=2&key=" followed by appKey.
        content.append("key=").append(appKey);
        return md5(content.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, so -1 prints as "ff", and %02x pads
                // every byte to two digits, giving 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

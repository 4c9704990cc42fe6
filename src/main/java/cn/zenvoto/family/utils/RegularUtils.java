/*
 * Checks phone numbers and passwords against regular expressions that must match the whole string;
 * null always fails.
 */
package cn.zenvoto.family.utils;

/**
 * 输入格式校验
 */
public class RegularUtils {

    /** 手机号：1开头的11位数字 */
    public static boolean phoneVerify(String phone) {
        // matches needs the whole string to fit, so "1" plus exactly ten digits, eleven characters
        // in total.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 密码：6到16位字母或数字 */
    public static boolean passwordVerify(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }
}

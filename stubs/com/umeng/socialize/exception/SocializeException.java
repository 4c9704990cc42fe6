// Stand-in for Umeng social's SocializeException: a failed sign-in.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}

// Stand-in for Umeng update's UpdateResponse: a newer version found by a check.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}

// Stand-in for Umeng update's UpdateResponse: a newer version found by a check (never, here).
package com.umeng.update;

public class UpdateResponse {
}

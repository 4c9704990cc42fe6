// Stand-in for Umeng social's SocializeEntity: the share reported to a share listener.
package com.umeng.socialize.bean;

public class SocializeEntity {
}

package cn.zenvoto.family.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Description: Receives WeChat callbacks; all handling is done by the Umeng WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}

// Stand-in for Umeng social's UMSsoHandler: takes a platform app's sign-in result back from
// onActivityResult.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

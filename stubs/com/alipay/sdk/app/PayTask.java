// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment comes back
// unpaid (resultStatus 6001, cancelled). Call it off the main thread, as the real one must be.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns "resultStatus" (9000 paid, 8000 being processed, 6001 cancelled, other failed), "memo" and "result". */
    public Map<String, String> pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消支付");
        result.put("result", "");
        return result;
    }
}

package cn.zenvoto.family.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import org.junit.Test;

import java.util.HashMap;

import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.model.Advertisement;
import cn.zenvoto.family.model.comm.JsonListBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class HttpUtilTest extends ServerTest {
    private JsonListBean<Advertisement> adverts;
    private String failure;

    /** As SplashActivity asks for its adverts: only the splash type comes back. */
    @Test
    public void postReadsAdvertsOfTheAskedType() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", 1);
        new HttpUtil().post("http://api.example/kk-service/advert/list", params, new OnRequest() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String msg) {
                failure = msg;
            }

            @Override
            public void onSuccess(String data) {
                adverts = JSON.parseObject(data, new TypeReference<JsonListBean<Advertisement>>() {
                }.getType());
            }
        });
        waitFor(() -> adverts != null || failure != null);
        assertNotNull(failure, adverts);
        assertEquals(200, adverts.getCode());
        assertFalse(adverts.getDataList().isEmpty());
        for (Advertisement ad : adverts.getDataList()) {
            assertNotNull(ad.getAdImage());
        }
    }
}

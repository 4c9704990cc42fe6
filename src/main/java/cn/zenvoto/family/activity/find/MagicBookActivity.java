/*
 * Shows MagicBook entries in a grid. initView adds four locally built entries so the grid has
 * content at once, then getData posts an empty parameter map to the magic-book list endpoint. On a
 * 200 response the parsed list replaces those entries and the adapter is refreshed. Any other
 * outcome only leaves the existing entries in place. Up in the action bar goes back through
 * onBackPressed.
 */
package cn.zenvoto.family.activity.find;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.MagicBookAdapter;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.MagicBook;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicBookActivity extends BaseActivity {
    private GridView gvContent;
    /**
     * Created in the constructor and shared with the adapter, which displays whatever this list
     * holds.
     */
    private List<MagicBook> magicBooks;
    private MagicBookAdapter adapter;

    public MagicBookActivity() {
        magicBooks = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magicbook);
        initView();
    }

    private void initView() {
        // These four entries display until a successful response clears them.
        magicBooks.add(new MagicBook(1,"book1","1111"));
        magicBooks.add(new MagicBook(2,"book2","222"));
        magicBooks.add(new MagicBook(3,"book3","333"));
        magicBooks.add(new MagicBook(4,"book4","444"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        gvContent = find(R.id.gv_mb);
        adapter = new MagicBookAdapter(this,magicBooks);
        gvContent.setAdapter(adapter);
        getData();
    }

    private void getData(){
        // No paging or filter parameters are sent.
        HashMap<String, Object> map = new HashMap<String, Object>();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.post("http://app.example/service/magicBook/list", map, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {
                // A failure is only logged, so the grid keeps showing the local entries.
                Log.i("info", "~~~onFailure=" + error);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("info","~~~~onSuccess="+result);
                JsonListBean<MagicBook> jsonListBean = JSONObject.parseObject(result,new TypeReference<JsonListBean<MagicBook>>(){}.getType());
                // Any code other than 200 leaves the list and adapter untouched.
                if(jsonListBean.getCode() == 200){
                    magicBooks.clear();
                    // The whole list is replaced, not appended, so the local entries do not
                    // survive a successful response.
                    magicBooks.addAll(jsonListBean.getDataList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up is handled with onBackPressed instead of BaseActivity's finish.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

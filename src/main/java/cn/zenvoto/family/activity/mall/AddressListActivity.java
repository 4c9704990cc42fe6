/*
 * Displays a read-only list of receive addresses passed in through the "addresses" intent extra,
 * sorted with the shared comparator, and returns the one the user taps to the calling screen as a
 * result. The manage menu action instead forwards the same list to AddressManageActivity and
 * closes this screen, so the caller gets no result on that path.
 */
package cn.zenvoto.family.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.ReceiveAddressAdapter;
import cn.zenvoto.family.comparator.ReceiveAddressComparatpr;
import cn.zenvoto.family.model.UserReceiveAddress;
import cn.zenvoto.family.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ReceiveAddressAdapter adapter;
    private XListView lvContent;
    /**
     * This backing list is shared with the adapter and filled in place, so each change must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private List<UserReceiveAddress> addresses  = new ArrayList<>();
    private boolean isManage = false;
    private ReceiveAddressComparatpr receiveAddressComparatpr = new ReceiveAddressComparatpr();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initComponent();
    }

    private void initComponent(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.address_selection);
        lvContent = find(R.id.lv_content);
        adapter = new ReceiveAddressAdapter(this,addresses);
        lvContent.setAdapter(adapter);
        lvContent.setPullLoadEnable(false);
        lvContent.setPullRefreshEnable(false);
        lvContent.setOnItemClickListener(this);

        Intent intent = getIntent();
        // If the extra is missing, the list stays empty and the screen shows no rows.
        List<UserReceiveAddress> addressList = (List<UserReceiveAddress>)intent.getSerializableExtra("addresses");
        isManage = intent.getBooleanExtra("isManage",false);
        if  (addressList != null){
            addresses.clear();
            addresses.addAll(addressList);
            Collections.sort(addresses,receiveAddressComparatpr);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,ExchangeOrderConfirmActivity.class);
        // The list position is shifted down by one before indexing, so tapping position 1 returns
        // addresses.get(0). The address is sent back under the "address" key with result code 1.
        intent.putExtra("address",addresses.get(position - 1));
        setResult(1,intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_manage,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if  (id == android.R.id.home){
            onBackPressed();
            return true;
        }else if ( id == R.id.action_manage){
            Intent intent = new Intent(this,AddressManageActivity.class);
            // The cast works because the field is backed by an ArrayList, which is Serializable.
            // Calling finish right after means AddressManageActivity takes this screen's place in
            // the back stack.
            intent.putExtra("addresses", (Serializable)addresses);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

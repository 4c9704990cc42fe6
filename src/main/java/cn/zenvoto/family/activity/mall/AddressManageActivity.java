/*
 * Manages the user's receive addresses: it lists them, opens the detail screen for an address, and
 * deletes one after a confirmation dialog by posting to the mall service. The list comes from the
 * "addresses" extra when that is non-empty and from the query service otherwise. It is reloaded
 * whenever a new intent arrives or a UserReceiveAddress event is posted on the EventBus. When the
 * screen is opened from the order screen (isSelectedAddress), tapping a row or going back hands
 * the list to ExchangeOrderConfirmActivity, and a manage menu item switches taps and long-presses
 * into edit and delete mode. Every list change goes through the shared addresses list followed by
 * notifyDataSetChanged.
 */
package cn.zenvoto.family.activity.mall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.ReceiveAddressAdapter;
import cn.zenvoto.family.comparator.ReceiveAddressComparatpr;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.UserReceiveAddress;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.CommTools;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddressManageActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private ReceiveAddressAdapter adapter;
    private ListView lvContent;
    private List<UserReceiveAddress> addresses  = new ArrayList<>();
    /**
     * This is true only while the manage item's title reads confirm. It decides whether a
     * long-press offers deletion and whether a tap opens the detail screen instead of returning to
     * the order.
     */
    private boolean isManage = false;
    private ReceiveAddressComparatpr receiveAddressComparatpr = new ReceiveAddressComparatpr();
    private MenuItem actionManage;
    private boolean isSelectedAddress; //是不是从订单界面的跳转
    /**
     * The dialog is built on the first long-press and then reused. Its confirm button acts on
     * whatever deleteAddress holds at the moment it is pressed.
     */
    private Dialog deleteDialog;
    /**
     * Set by showDeleteDialog, read by deletAddress when the request is built, and cleared after a
     * successful delete.
     */
    private UserReceiveAddress deleteAddress;
    private HttpUtil httpUtil = new HttpUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelectedAddress = getIntent().getBooleanExtra("isSelectedAddress",false);
        setContentView(R.layout.activity_address_list);
        initComponent();
        // Registering here and unregistering in onDestroy limits onAddressEvent delivery to the
        // lifetime of this activity.
        EventBus.getDefault().register(this);
    }

    private void initComponent(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.receive_addresss_manage);
        lvContent = find(R.id.lv_content);
        Button btnAdd = find(R.id.btn_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);
        adapter = new ReceiveAddressAdapter(this,addresses);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isManage){
                    // The header count is subtracted so the position indexes addresses. Returning
                    // true marks the long-press as handled; outside manage mode it is left
                    // unhandled.
                    showDeleteDialog(position - lvContent.getHeaderViewsCount());
                    return true;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        List<UserReceiveAddress> addressList = (List<UserReceiveAddress>)intent.getSerializableExtra("addresses");
        // A non-empty extra is shown without a network call, while a null or empty list falls
        // through to getData.
        if  (addressList != null && !addressList.isEmpty()){
            isManage = false;
            addresses.addAll(addressList);
            Collections.sort(addresses,receiveAddressComparatpr);
            adapter.notifyDataSetChanged();
        }else{
            getData();
        }
    }

    private void showDeleteDialog(int position){
        // The target is stored in a field before the dialog is shown because the shared dialog
        // reads it only when confirm is pressed.
        deleteAddress = addresses.get(position);
        if  (deleteDialog == null){
            deleteDialog = new AlertDialog.Builder(this).setTitle(R.string.delete)
                    .setMessage("您确定要删除该地址吗？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletAddress();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                        }
                    }).create();
        }
        deleteDialog.show();
    }

    private void deletAddress(){
        String userId = CommTools.getUserId(this);
        String url = "http://mall-service.example/service/user/deleteReceiveAddress";
        HashMap<String,Object> map = new HashMap<>();
        // With a null user id, the request carries only addressId.
        if (userId!=null){
            map.put("userId",userId);
        }
        map.put("addressId",deleteAddress.getAddressId());
        httpUtil.post(url, map, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("删除中");
            }
            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, getString(R.string.delete_error)));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> jsonBean = JSONObject.parseObject(result,new TypeReference<JsonBean<String>>(){}.getType());
                if  (jsonBean.getCode() == 200){
                    showToast(R.string.delete_scccess);
                    // remove(Object) finds the stored address using equals. If a reload replaced
                    // the list while the request ran, the match depends on how UserReceiveAddress
                    // compares.
                    addresses.remove(deleteAddress);
                    adapter.notifyDataSetChanged();
                    deleteAddress = null;
                }else{
                    showToast(R.string.delete_error);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in line with the newest launch.
        // The list is then fetched again rather than read from the new extras.
        setIntent(intent);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddressEvent(UserReceiveAddress userReceiveAddress){
        getData();
    }

    private void getData(){
        String userId = CommTools.getUserId(this);
        String url = "http://mall-service.example/service/user/queryReceiveAddress";
        HashMap<String,Object> map = new HashMap<>();
        if (userId!=null){
            map.put("userId",userId);
        }
        httpUtil.post(url, map, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog(R.string.load);
            }
            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonListBean<UserReceiveAddress> jsonListBean = JSONObject.parseObject(result,new TypeReference<JsonListBean<UserReceiveAddress>>(){}.getType());
                if  (jsonListBean.getCode() == 200){
                    // A 200 code replaces the whole list and sorts it again. Any other code keeps
                    // the current rows and only shows a toast.
                    addresses.clear();
                    addresses.addAll(jsonListBean.getDataList());
                    Collections.sort(addresses,receiveAddressComparatpr);
                    adapter.notifyDataSetChanged();
                }else{
                    showToast(R.string.load_fail);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // In the order flow, the current list is sent back to ExchangeOrderConfirmActivity. With
        // CLEAR_TOP and SINGLE_TOP, an existing instance is brought forward and receives the
        // intent through onNewIntent instead of a new one being created. The super call then
        // closes this screen.
        if  (isSelectedAddress && addresses != null){
            Intent intent = new Intent(this,ExchangeOrderConfirmActivity.class);
            intent.putExtra("addresses", (Serializable)addresses);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_manage,menu);
        actionManage = menu.findItem(R.id.action_manage);
        // The manage item, and with it manage mode, is offered only when the screen was opened
        // from the order screen.
        actionManage.setVisible(isSelectedAddress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean jumpToSuper = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                jumpToSuper = false;
                break;

            case R.id.action_manage:
                // The mode is toggled by the item's current title. If it reads manage, manage mode
                // turns on and the title becomes confirm; any other title turns manage mode off
                // and restores manage.
                if (actionManage.getTitle().equals(getResources().getString(R.string.manage))){
                    isManage = true;
                    actionManage.setTitle(R.string.confirm);
                }else{
                    isManage = false;
                    actionManage.setTitle(R.string.manage);
                }
                jumpToSuper = false;
                break;

        }
        if (jumpToSuper){
            return super.onOptionsItemSelected(item);
        }else{
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the order flow outside manage mode, a tap returns the whole list plus the chosen
        // index; for example, position 2 with one header gives index 1. Otherwise the tapped
        // address opens in AddressDetailActivity.
        if  (isSelectedAddress && !isManage){
            Intent intent = new Intent(this,ExchangeOrderConfirmActivity.class);
            intent.putExtra("addresses", (Serializable)addresses);
            intent.putExtra("position",position - lvContent.getHeaderViewsCount());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, AddressDetailActivity.class);
            intent.putExtra("address",addresses.get(position  - lvContent.getHeaderViewsCount()));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike a row tap, the add button opens the detail screen with no address extra.
        Intent intent = new Intent(this, AddressDetailActivity.class);
        startActivity(intent);
    }
}

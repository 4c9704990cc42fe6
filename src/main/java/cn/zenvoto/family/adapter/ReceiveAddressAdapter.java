/*
 * Lists a user's receive addresses through CommonAdapter, one item_address_list row each. A row
 * shows a bracketed "default" label only for the default address, the province, city, county and
 * detail joined into one line, then the recipient's name and phone.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.UserReceiveAddress;

import java.util.List;

public class ReceiveAddressAdapter extends CommonAdapter<UserReceiveAddress> {
    private Context context;
    public ReceiveAddressAdapter(Context context, List<UserReceiveAddress> addresses) {
        super(context, addresses, R.layout.item_address_list);
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder helper, int position, UserReceiveAddress item) {
        StringBuffer sb = new StringBuffer();

        TextView tvDefault = helper.getView(R.id.tv_default);
        // Only the exact string "1" marks the default address; any other value hides the label.
        if (item.getIsDefault().equals("1")) {
            tvDefault.setVisibility(View.VISIBLE);
            tvDefault.setText("[" +context.getResources().getString(R.string.default_a) + "]");
        } else {
            tvDefault.setVisibility(View.GONE);
        }
        // The parts are joined with no separator, so the line reads as one continuous address.
        sb.append(item.getAddressProvince())
                .append(item.getAddressCity())
                .append(item.getAddressCounty())
                .append(item.getAddressDetail());

        helper.setText(R.id.tv_address, sb.toString());
        helper.setText(R.id.tv_name, item.getAddressName());
        // valueOf turns the phone into text whatever its stored type is, since setText is given a
        // string here.
        helper.setText(R.id.tv_phone, String.valueOf(item.getAddressPhone()));
    }
}

/*
 * Lists MagicBook entries through CommonAdapter, inflating magicbook_item for each row and setting
 * its title text to the book's name.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.MagicBook;

import java.util.List;

public class MagicBookAdapter extends CommonAdapter<MagicBook> {

    public MagicBookAdapter(Context context, List<MagicBook> magicBooks) {
        super(context, magicBooks, R.layout.magicbook_item);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, MagicBook item) {
        helper.setText(R.id.tv_title, item.getMgbName());
    }
}

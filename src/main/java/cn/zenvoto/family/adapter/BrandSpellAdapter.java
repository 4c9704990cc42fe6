/*
 * Lists brands in rows built in code, each a vertical LinearLayout holding a letter header and a
 * name. Positions map to letter sections through BrandCharacterComparable.getSection, both for the
 * headers and for the SectionIndexer methods. A header shows only on the first row of a section,
 * found by comparing a row's section with the previous row's. Both depend on the caller's list
 * being sorted by that comparator, and the adapter reads that list directly.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.zenvoto.family.comparable.BrandCharacterComparable;
import cn.zenvoto.family.model.Brand;

import java.util.List;

/**
 * 品牌 A-Z 列表：每个字母组的第一行带字母标题，并作为 SectionIndexer 供 IndexableListView 的索引条使用。
 * 列表需先用 BrandCharacterComparable 排好序。
 */
public class BrandSpellAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<Brand> brands;

    public BrandSpellAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast and the child indexes rely on every recycled row coming from createRow, where
        // child 0 is the letter header and child 1 is the name.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = createRow();
        }
        TextView tvLetter = (TextView) row.getChildAt(0);
        TextView tvName = (TextView) row.getChildAt(1);
        int section = getSectionForPosition(position);
        // 组内第一行显示字母标题
        if (position == 0 || getSectionForPosition(position - 1) != section) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(BrandCharacterComparable.SECTIONS[section]);
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        tvName.setText(getItem(position).getBrandName());
        return row;
    }

    private LinearLayout createRow() {
        // Pixel size of 1dp, truncated to int and multiplied below for padding: on a density 2.0
        // screen dp is 2, so 16 * dp is 32 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView tvLetter = new TextView(context);
        tvLetter.setBackgroundColor(Color.parseColor("#EEEEEE"));
        tvLetter.setTextColor(Color.GRAY);
        tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvLetter.setPadding(16 * dp, 4 * dp, 16 * dp, 4 * dp);
        row.addView(tvLetter, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvName = new TextView(context);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 右侧留出索引条的宽度
        tvName.setPadding(16 * dp, 12 * dp, 32 * dp, 12 * dp);
        row.addView(tvName, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return row;
    }

    @Override
    public Object[] getSections() {
        return BrandCharacterComparable.SECTIONS;
    }

    /**
     * 该字母组的第一行；没有这个字母时取其后最近的一组，都没有时取最后一行
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans for the first brand whose section is at or after the requested one. On a sorted
        // list with no "B" brands, section 1 resolves to the first row in "C" or later.
        for (int i = 0; i < brands.size(); i++) {
            if (BrandCharacterComparable.getSection(brands.get(i)) >= sectionIndex) {
                return i;
            }
        }
        // When no section is at or after the requested one, returns the last row, or 0 for an
        // empty list.
        return Math.max(0, brands.size() - 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        return BrandCharacterComparable.getSection(brands.get(position));
    }
}

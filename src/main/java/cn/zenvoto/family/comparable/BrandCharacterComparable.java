/*
 * Orders brands by the section of the first letter of their searchIndex, then by name. It also
 * provides the section table and the lookup that BrandSpellAdapter uses for headers and the index
 * bar.
 */
package cn.zenvoto.family.comparable;

import cn.zenvoto.family.model.Brand;

import java.util.Comparator;

/**
 * 品牌按首字母（searchIndex）A-Z 排序，没有字母的归到 "#" 排在最后，同字母按名称
 */
public class BrandCharacterComparable implements Comparator<Brand> {
    /**
     * 索引条上的分组，顺序即排序顺序
     */
    public static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    @Override
    public int compare(Brand lhs, Brand rhs) {
        // Sections run from 0 to 26, so the subtraction cannot overflow. The name tie-break treats
        // a null name as "", so two "#" brands are ordered by name.
        int result = getSection(lhs) - getSection(rhs);
        if (result == 0) {
            String l = lhs.getBrandName() == null ? "" : lhs.getBrandName();
            String r = rhs.getBrandName() == null ? "" : rhs.getBrandName();
            result = l.compareTo(r);
        }
        return result;
    }

    /**
     * 品牌所在分组在 SECTIONS 中的下标：A-Z 为 0-25，其它为 26（"#"）
     */
    public static int getSection(Brand brand) {
        String index = brand.getSearchIndex();
        if (index != null && index.length() > 0) {
            // Lowercase letters count too: "mx" gives 'M', section 12. A null, empty or non-letter
            // first character such as "3" falls to "#", index 26.
            char c = Character.toUpperCase(index.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c - 'A';
            }
        }
        return SECTIONS.length - 1;
    }
}

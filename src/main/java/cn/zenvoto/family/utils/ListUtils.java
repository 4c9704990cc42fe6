/*
 * Two generic helpers that each build and return a new list, leaving the input unchanged: one
 * keeps the first copy of each element by equals, in first-seen order, and the other cuts a list
 * into consecutive chunks of a fixed size.
 */
package cn.zenvoto.family.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List工具
 */
public class ListUtils {

    /** 去掉重复元素(按equals)，保持原顺序 */
    public static <T> ArrayList<T> removeRepeat(List<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : list) {
            // contains scans the whole result each time, so the cost grows with the square of the
            // size; for example, [a, b, a, c] gives [a, b, c].
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** 按size分段，每段是原顺序的一个新List */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<List<T>>();
        // size must be above zero for i to advance; with 5 items and size 2 the slices are [0,2),
        // [2,4) and [4,5), so the chunks hold 2, 2 and 1 items.
        for (int i = 0; i < list.size(); i += size) {
            // Copying the subList view gives each chunk its own storage, so changes to a chunk do
            // not reach the source list.
            result.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }
}

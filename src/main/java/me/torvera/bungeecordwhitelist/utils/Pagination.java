/*
 * Splits a string list into 1-based pages of ten, and the page count rounds up, so 11 entries make
 * 2 pages.
 */
package me.torvera.bungeecordwhitelist.utils;

import java.util.ArrayList;
import java.util.List;

public class Pagination {

    private static final int PAGE_SIZE = 10;

    private ArrayList<String> list;

    public Pagination(ArrayList<String> list) {
        this.list = list;
    }

    public List<String> getListFromPage(int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= list.size()) return new ArrayList<>();
        // Returns a subList view backed by the list, not a copy; pages below 1 or past the end
        // give an empty list.
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    public int getTotalPages() {
        return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public boolean isLastPage(int page) {
        return page >= getTotalPages();
    }

}

/*
 * Holds one page of items, parsed from the list field.
 */
package com.quarera.majiabao.common.base;

import java.util.List;

public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}

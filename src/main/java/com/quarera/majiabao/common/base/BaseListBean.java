package com.quarera.majiabao.common.base;

/**
 * An answer whose data is one page of a list.
 */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {

    @Override
    public ListBean<T> getData() {
        return super.getData();
    }
}

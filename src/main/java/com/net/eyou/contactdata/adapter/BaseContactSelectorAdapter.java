/*
 * Base for list adapters that a selection screen hands its ContactSelector to through
 * setmContactSelector; every other BaseAdapter method is left to the subclass.
 */
package com.net.eyou.contactdata.adapter;

import android.widget.BaseAdapter;

import com.net.eyou.contactdata.ui.interfaces.ContactSelector;

/**
 * 可用于选择联系人的列表适配器：选择页面把自己的 ContactSelector 交给它。
 */
public abstract class BaseContactSelectorAdapter extends BaseAdapter {
    public abstract void setmContactSelector(ContactSelector contactSelector);
}

/*
 * Reports a tap in the cloud contact lists with the view, its position and the whole DavResource
 * list, so the handler can pick the resource at that position.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.view.View;

import com.net.eyou.contactdata.model.UserEntity;
import com.thegrizzlylabs.sardineandroid.DavResource;

import java.util.List;

/**
 * 云通讯录列表的点击：地址簿行传入 null 的 userEntity，名片行传入解析好的名片。
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, List<DavResource> dataList, UserEntity userEntity);
}

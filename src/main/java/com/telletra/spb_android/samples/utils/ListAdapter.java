/*
 * Base for list adapters built on ArrayAdapter: subclasses must supply getView, and the
 * constructors keep the context and layout resource id so subclasses can read them back through
 * getContext and getResourceId when building rows. setResourceId replaces only this stored id,
 * while the layout passed to the ArrayAdapter superclass constructor stays as given.
 */
package com.telletra.spb_android.samples.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 리스트 어댑터 추상 클래스
 * 기본 ArrayAdapter 를 공통화 시킨것
 * @param <T> 아이템 클래스
 */
public abstract class ListAdapter<T> extends ArrayAdapter<T> {


    private Context mContext;
    private int mResourceId;

    /**
     * 생성자
     */
    public ListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mContext = context;
        mResourceId = resource;
    }

    /**
     * 생성자
     */
    public ListAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mContext = context;
        mResourceId = resource;
    }


    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);


    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }




    /**
     * Returns the id last set, either by a constructor or by setResourceId.
     */
    public int getResourceId() {
        return mResourceId;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * 홀더 오브젝트 생성시 참조
     * @param resourceId
     */
    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }


}

/*
 * Base for fragments: onCreateView fetches the database singleton and resources, then inflates the
 * layout the subclass names; onViewCreated then calls initData, by which time findView can reach
 * the inflated views.
 */
package com.videodownloader.app.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;

/**
 * A screen with its own layout, the app's database and its resources.
 */
public abstract class BaseFragment extends Fragment {

    public DataStore_snptub dataStore;
    public Resources resHelper;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before inflating so dataStore and resHelper are ready when initData runs.
        dataStore = DataStore_snptub.getInstance(requireContext());
        resHelper = getResources();
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * Works only while the view exists, from onViewCreated to onDestroyView; the result is cast to
     * whatever view type the caller assigns it to.
     */
    public <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }
}

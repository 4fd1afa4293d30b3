package com.jalmevik.jolt.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevik.jolt.R;

/**
 * A pager page with one line of text, for the intro and tutorial pages that have no layout of
 * their own.
 */
public class TextPageFragment extends Fragment {

    private static final String ARG_TEXT = "text";

    public static TextPageFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        TextPageFragment fragment = new TextPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_page, container, false);
        view.setText(getArguments().getString(ARG_TEXT));
        return view;
    }
}

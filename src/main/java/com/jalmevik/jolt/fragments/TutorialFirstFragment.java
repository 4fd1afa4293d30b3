/*
 * Inflates the first tutorial page and sets bundled Lato typefaces on its three text views: the
 * black weight on the title and bold on both body texts.
 */
package com.jalmevik.jolt.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevik.jolt.R;
import com.jalmevik.jolt.utils.FontLoader;

public class TutorialFirstFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        TextView title = view.findViewById(R.id.text_title3);
        TextView body = view.findViewById(R.id.text_title4);
        TextView body2 = view.findViewById(R.id.text_body2);

        title.setTypeface(FontLoader.getTypeFace(getContext(), FontLoader.LATO_BLACK));
        body.setTypeface(FontLoader.getTypeFace(getContext(), FontLoader.LATO_BOLD));
        body2.setTypeface(FontLoader.getTypeFace(getContext(), FontLoader.LATO_BOLD));

        return view;
    }
}

package nl.cyradex.kanta.util;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cyradex.kanta.R;

/**
 * Fragment with loading image, and some optional loading text.
 * Use {@link #newInstance} to create an instance of this fragment.
 */
public class LoadingFragment extends Fragment {

    private static String MESSAGE_KEY = "message";

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param message the string to display at the loading screen
     * @return A new instance of fragment LoadingFragment.
     */
    public static LoadingFragment newInstance(String message) {
        // The message goes into the arguments bundle rather than a field, so it survives when the
        // framework re-creates the fragment.
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_loading, container, false);

        return layout;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	 
    	ImageView imageView = (ImageView) view.findViewById(R.id.loading_image);
        // The animation is set as the background resource and read back through getBackground, so
        // the cast only holds if loading_animation is an animation-list drawable.
        imageView.setBackgroundResource(R.drawable.loading_animation);
        AnimationDrawable microphoneAnimation = (AnimationDrawable) imageView.getBackground();
        microphoneAnimation.start();

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        String message = getArguments().getString(MESSAGE_KEY);
        // A null message leaves the layout's own text in place.
        if (message != null) {
        	TextView textMessage = (TextView) view.findViewById(R.id.loading_text);
            textMessage.setText(message);
        }
    }
}

/*
 * Shows one saved photo. newInstance stores its path and display name in the fragment arguments.
 * onViewCreated puts the name in a TextView and has Glide load the file path into an ImageView.
 */
package app.glitch.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.base.BaseFragment;

import com.bumptech.glide.Glide;
import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

/**
 * Shows a saved photo and its name.
 */
public class PhotoPreviewFragmentFactory extends BaseFragment {

    public static final String PATH_KEY = "PATH";
    public static final String NAME_KEY = "NAME";

    /**
     * Both values travel in the arguments, so a re-created screen still has them; neither is
     * checked for null.
     */
    public static BaseFragment newInstance(String path, String name) {
        PhotoPreviewFragmentFactory fragment = new PhotoPreviewFragmentFactory();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        args.putString(NAME_KEY, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tvName)).setText(requireArguments().getString(NAME_KEY));
        // Glide.with(this) ties the load to this fragment's lifecycle, so a load still running
        // when the screen goes away is dropped.
        Glide.with(this).load(requireArguments().getString(PATH_KEY)).into((ImageView) view.findViewById(R.id.imgPhoto));
    }
}

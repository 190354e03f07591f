/*
 * Plays one saved video. newInstance stores the path, display name and a from-gallery flag in the
 * arguments. onViewCreated shows the name and starts a VideoView on the path at once.
 */
package app.glitch.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.base.BaseFragment;

import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

/**
 * Plays a saved video and shows its name.
 */
public class VideoPreviewFragmentFactory extends BaseFragment {

    public static final String PATH_KEY = "PATH";
    public static final String NAME_KEY = "NAME";
    /**
     * GalleryFragmentFactory passes true for this flag.
     */
    public static final String FROM_GALLERY_KEY = "FROM_GALLERY";

    public static BaseFragment newInstance(String path, String name, boolean fromGallery) {
        VideoPreviewFragmentFactory fragment = new VideoPreviewFragmentFactory();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        args.putString(NAME_KEY, name);
        args.putBoolean(FROM_GALLERY_KEY, fromGallery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tvName)).setText(requireArguments().getString(NAME_KEY));
        VideoView videoView = view.findViewById(R.id.videoView);
        videoView.setVideoPath(requireArguments().getString(PATH_KEY));
        // start is called right after setVideoPath; VideoView begins playback once the file is
        // prepared, so no prepared listener is needed.
        videoView.start();
    }
}

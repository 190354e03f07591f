/*
 * Reads the video-or-photo flag from its arguments and lists the plain files in the matching
 * folder under StorageConfig.rootDir, in name order. It shows their names in a ListView that has
 * an empty-state view. A tap maps the row back to the same index in the parallel file list. It
 * then asks the host, which must be MainActivity, to open a preview of that path under the name
 * without its extension.
 */
package app.glitch.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.base.BaseFragment;
import app.glitch.config.StorageConfig;

import com.hd.videostar.ui.activity.MainActivity;
import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the saved videos or photos; a tap opens that file's preview.
 */
public class GalleryFragmentFactory extends BaseFragment {

    public static final String VIDEO_KEY = "VIDEO";

    /**
     * Use this instead of the constructor: the flag lives in the arguments, which onViewCreated
     * reads back through requireArguments and which survive re-creation.
     */
    public static BaseFragment newInstance(boolean isVideo) {
        GalleryFragmentFactory fragment = new GalleryFragmentFactory();
        Bundle args = new Bundle();
        args.putBoolean(VIDEO_KEY, isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        boolean isVideo = requireArguments().getBoolean(VIDEO_KEY);
        File dir = new File(StorageConfig.rootDir + "/GlitchVideoEffects/" + (isVideo ? "Video/" : "Photo/"));
        // listFiles gives null when the folder is missing or unreadable, and that case leaves the
        // list empty so only the empty view shows; subfolders are skipped.
        File[] found = dir.listFiles(File::isFile);
        List<File> files = new ArrayList<>();
        if (found != null) {
            // File sorts by path, so rows come in name order, and names and files share indices
            // for the tap handler.
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = view.findViewById(R.id.lvFiles);
        list.setEmptyView(view.findViewById(R.id.tvEmpty));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            File file = files.get(position);
            // Only the last extension is stripped: clip.v2.mp4 becomes clip.v2, and a name without
            // a dot stays as it is.
            String name = file.getName().replaceFirst("\\.[^.]*$", "");
            ((MainActivity) activity).addFragment(isVideo
                    ? VideoPreviewFragmentFactory.newInstance(file.getPath(), name, true)
                    : PhotoPreviewFragmentFactory.newInstance(file.getPath(), name));
        });
    }
}

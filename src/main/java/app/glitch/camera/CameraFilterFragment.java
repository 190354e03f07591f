/*
 * Loads a picked image or video from a URI into an effect pipeline drawn on a SurfaceFitView, with
 * one glitch effect and one color filter stacked on it, and lets the user capture the result as
 * JPEG photos or record it as MP4 files under StorageConfig.rootDir. onCreate reads the mode and
 * URI from the arguments. onViewCreated finds the views, builds the pipeline (at once for an
 * image, on a background thread for a video), finds the recorder node inside it and attaches a
 * callback that drives the recording UI. Effect choice, intensity, panel and recording state live
 * in shared fields read by click handlers, the touch listener, the seekbar listeners and the inner
 * classes. Back presses come through advanceShowcase, which first walks the on-screen tutorial,
 * then closes panels, then asks to exit.
 */
package app.glitch.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdBuilder;
import app.glitch.adapter.EffectAdapter;
import app.glitch.base.BaseFragment;
import app.glitch.config.StorageConfig;
import app.glitch.model.FilterItem;
import app.glitch.util.FilterFactory;
import app.glitch.util.ImageDecoder;
import app.glitch.util.MediaPathResolver;
import app.glitch.util.MediaUtils;
import app.outline.ToastHelper;

import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;
import b.a.a.h.f;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;

import com.hd.videostar.ui.activity.MainActivity;
import com.zinzsoft.star.videostar.videomaker.vlog.editor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Applies stacked glitch and color filters to a picked image or video, and lets the
 * user record the result as video or capture it as photos.
 *
 * <p>Supports two entry modes: image ({@link #MODE_IMAGE}) and
 * video ({@link #MODE_VIDEO}).</p>
 */
public class CameraFilterFragment extends BaseFragment implements View.OnClickListener, EffectAdapter.EffectSelectListener {

    // ── Constants ─────────────────────────────────────────────────────────
    public static final String TYPE_GALLERY_KEY = "TYPE_GALLERY";
    /**
     * newInstance writes both keys and onCreate reads them back.
     */
    public static final String URI_FILE_KEY     = "URI_FILE";

    /**
     * Set from the TYPE_GALLERY argument and compared with MODE_IMAGE and MODE_VIDEO; initViews
     * builds no pipeline for any other value.
     */
    public int mode = 1; // MODE_IMAGE
    /**
     * Parsed in onCreate and read by loadImagePreview and VideoPreparationThread to open the
     * media.
     */
    public Uri mediaUri;

    // Toggle panels: only one open at a time.
    // openGlitch = glitch effect list; openFilter = color filter list.
    public boolean openGlitch = false;
    /**
     * refreshEffectList and onEffectSelected check these two flags to decide which list the shared
     * strip shows and which effect a pick replaces.
     */
    public boolean openFilter = false;

    public SeekBar glitchSeekBar, filterSeekBar;
    public ImageView hideCameraButton, touchButton, switchCameraButton,
            flipCameraButton, previewButton, flashButton, cameraButton,
            glitchButton, filterButton, recordCircleButton,
            switchVideoButton, switchPhotoButton, recordButton;
    public TextView recordTextView;
    public RecyclerView filterRecyclerView;

    /**
     * The adapter is built on this same list instance, so refreshEffectList changes it in place
     * with clear and addAll instead of assigning a new list.
     */
    public List<FilterItem> filterItemList = new ArrayList<>();
    public EffectAdapter filterAdapter;

    // currentGlitchIndex = selected glitch effect; currentFilterIndex = selected color filter.
    // index 0 means "no effect" for both.
    // currentGlitchSeek = glitch intensity; currentIntensity = color filter intensity.
    public int currentFilterIndex = 0;
    /**
     * 0.5 shows as seekbar progress 50; onEffectSelected resets the matching value to 0.5 on every
     * new pick.
     */
    public float currentGlitchSeek = 0.5f;
    public float currentIntensity  = 0.5f;
    public int currentGlitchIndex  = 0;

    /**
     * Stays null until the image is decoded or the video thread hands the pipeline over; most uses
     * check for null first.
     */
    public g filterPipeline;
    public SurfaceFitView surfaceView;
    public ProgressDialog progressDialog;
    /**
     * Source bitmap for the image pipeline; onDestroyView clears it after removing it from the
     * thumbnail view.
     */
    public Bitmap previewBitmap;

    // Glitch effects and color filters from FilterFactory.
    public List<b.a.a.b.c_2> filterList;
    /**
     * Kept equal to glitchFilterList.get(currentGlitchIndex): initViews starts both at element 0
     * and onEffectSelected changes them together.
     */
    public b.a.a.b.c_2 currentGlitchFilter;
    public List<b.a.a.b.c_2> glitchFilterList;
    /**
     * Kept equal to filterList.get(currentFilterIndex) in the same way; the seekbar and touch
     * handlers send intensity to this object.
     */
    public b.a.a.b.c_2 currentFilterEffect;

    // Entry modes
    public final int MODE_IMAGE = 1;
    /**
     * Instance constants whose values match the default of mode, so a fragment made without
     * arguments takes the image path.
     */
    public final int MODE_VIDEO = 2;

    // -1 = none, 1 = glitch seekbar shown, 2 = color filter seekbar shown
    public int seekTarget = -1;
    /**
     * Toggled by imgTouch; while true, the touch listener writes b.a.a.b.c_2.H on press and
     * release and consumes all other touch actions.
     */
    public boolean touchMode = false;
    /**
     * Chooses what the capture button and the thumbnail act on; it is separate from mode, so a
     * video source can still be captured as photos.
     */
    public boolean videoMode = true; // false = photo mode

    public boolean recordAudio = true; // passed to the recorder; toggled by imgRecord
    /**
     * Filled when a recording starts and cleared by refreshSavedFiles when its file is gone;
     * imgPreview opens a preview only while it is non-empty.
     */
    public String videoPath = "";
    public String videoDisplayName = "";
    public String photoPath = "";
    public String videoFileName = "";
    public String photoFileName = "";

    // Flow state flags
    public boolean previewOpened = false;
    /**
     * True from startVideoPreview until the pipeline is handed over on the UI thread; glitch,
     * filter and capture taps and the end of the showcase check it.
     */
    public boolean videoLoading = false;
    /**
     * Set only by onPause when it stops a recording inside the 1500 ms window; onRecordFinish
     * reads it to skip dismissing a dialog that was never shown, then clears it.
     */
    public boolean pausedByUser = false;
    /**
     * Set when exit is confirmed during a recording, so onRecordFinish leaves the screen once the
     * file is closed.
     */
    public boolean stopRequested = false;
    /**
     * Taken from the recorder's e() result when a recording starts and cleared in onRecordFinish;
     * onCaptureClick uses it to pick start or stop.
     */
    public boolean isRecording = false;

    // Debounce timestamps (ms) to prevent rapid double-tap actions
    public long lastActionTime = 0;
    /**
     * -1 marks that no photo has been taken yet; photos must be at least 500 ms apart, separately
     * from lastActionTime, which spaces recording starts and stops by 1500 ms.
     */
    public long lastPhotoTime = -1;

    /**
     * Created once in bindListeners, posted by onRecordStart and removed by onRecordFinish.
     */
    public Runnable recordingTimer;
    /**
     * Set in onRecordStart; RecordingTimer subtracts it from the current time to show elapsed
     * time.
     */
    public long recordStartTime = 0;
    /**
     * Handler() with no argument binds to the Looper of the thread that builds the fragment; the
     * recording timer runs there and updates the label.
     */
    public Handler uiHandler = new Handler();

    /**
     * Built and loaded in initViews and shown only when the screen is left through the exit paths.
     */
    public InterstitialAdBuilder interstitialAd = null;
    /**
     * The pipeline render node of type k found after the pipeline is built; null until then, so
     * video capture taps do nothing before it exists.
     */
    public k videoRecorder;

    public ShowcaseView showcase;
    public static final int MAX_SHOWCASE_STEPS = 5;
    /**
     * 0 is the first target set in setupShowcase; both the showcase button and back increment it
     * before switching, so the first press shows step 1.
     */
    public int showcaseStep = 0;
    /**
     * Built in setupShowcase and applied again at every showcase step so the button keeps its
     * centered place.
     */
    public RelativeLayout.LayoutParams buttonLayoutParams;

    // Device rotation, snapped to 90° steps
    public RotationListener orientationListener;
    /**
     * Holds 0, 90, 180 or 270; it starts at 0 and only RotationListener changes it.
     */
    public int currentRotation;

    // ── Overrides ─────────────────────────────────────────────────────────

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; without them mode
        // stays 1 and mediaUri stays null.
        if (getArguments() != null) {
            mode = getArguments().getInt(TYPE_GALLERY_KEY);
            mediaUri = Uri.parse(getArguments().getString(URI_FILE_KEY));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here; the fragment system adds it to the container.
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because bindListeners sets listeners on the views it finds.
        initViews(view);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Each id below is handled because bindListeners registers this fragment as the click
        // listener of that view.
        switch (v.getId()) {
            // ── Top bar ──────────────────────────────────────────────────
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;

            case R.id.imgTouch:
                toggleTouchMode();
                break;

            // ── Camera / Video / Photo toggle in toolbar ──────────────────
            case R.id.imgSwitchCamera:
                // Switching between video and photo changes only icons and the thumbnail; the
                // pipeline is unchanged.
                videoMode = !videoMode;
                updatePreviewThumbnail();
                break;

            case R.id.imgSwitchVideo:
                videoMode = true;
                updatePreviewThumbnail();
                break;

            case R.id.imgSwitchPhoto:
                videoMode = false;
                updatePreviewThumbnail();
                break;

            case R.id.imgRecord:
                // Takes effect at the next recording start, where startVideoRecording passes it to
                // the recorder.
                recordAudio = !recordAudio;
                updateRecordIcon();
                break;

            // ── Bottom camera button (capture / record) ───────────────────
            case R.id.imgCamera:
                onCaptureClick();
                break;

            case R.id.imgPreview:
                // Makes the same J() call as onPause before another fragment covers this one;
                // refreshSavedFiles and resumeAfterPreview make the matching M() call.
                if (mode == MODE_VIDEO && filterPipeline != null) {
                    ((f) filterPipeline.j()).J();
                }
                previewOpened = true;
                if (videoMode) {
                    // With a saved recording the tap previews it; with none it opens the gallery,
                    // passing true for video and false for photo.
                    if (videoPath != null && !videoPath.equals("")) {
                        ((MainActivity) activity).addFragment(VideoPreviewFragmentFactory.newInstance(videoPath, videoFileName, false));
                    } else {
                        ((MainActivity) activity).addFragment(GalleryFragmentFactory.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(PhotoPreviewFragmentFactory.newInstance(photoPath, photoFileName));
                    } else {
                        ((MainActivity) activity).addFragment(GalleryFragmentFactory.newInstance(false));
                    }
                }
                break;

            // ── Bottom controls ───────────────────────────────────────────
            case R.id.imgGlitchFx:
                // While the video pipeline is still being built the panels stay shut and a message
                // is shown instead.
                if (mode == MODE_VIDEO && videoLoading) {
                    ToastHelper.show(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                } else {
                    toggleGlitch();
                }
                break;

            case R.id.imgFilter:
                if (mode == MODE_VIDEO && videoLoading) {
                    ToastHelper.show(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                } else {
                    toggleFilter();
                }
                break;

            default:
                break;
        }
    }

    /* ── Lifecycle ─────────────────────────────────────────────────────── */

    @Override
    public void onResume() {
        super.onResume();
        // The listener is created in initViews, so it exists by the first resume; onPause disables
        // it again.
        orientationListener.enable();
        // M() is skipped while a preview opened from this screen is still showing.
        if (mode == MODE_VIDEO && filterPipeline != null && !previewOpened) {
            ((f) filterPipeline.j()).M();
        }
    }

    @Override
    public void onPause() {
        orientationListener.disable();
        if (mode == MODE_VIDEO && filterPipeline != null) {
            ((f) filterPipeline.j()).J();
        }
        // A running recording is stopped when the fragment pauses. Past the 1500 ms window,
        // stopVideoRecording stops it and shows the progress dialog. Inside the window that method
        // would ignore the call, so b() is called directly and pausedByUser tells onRecordFinish
        // no dialog was shown. Example: started at t = 0 and paused at t = 1000, 1000 is not above
        // 1500, so the direct path runs.
        if (videoMode && videoRecorder != null && isRecording) {
            if (System.currentTimeMillis() > lastActionTime + 1500L) {
                stopVideoRecording();
            } else {
                pausedByUser = true;
                videoRecorder.b();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ImageView drops its bitmap before the field is cleared, so the view keeps no
        // reference to it.
        previewButton.setImageBitmap(null);
        if (previewBitmap != null) {
            previewBitmap = null;
        }
    }

    /* ── Private setup methods ─────────────────────────────────────────── */

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // The ad starts loading and the progress dialog is ready before any view or recorder code
        // can need them.
        initAd();
        initProgressDialog();
        hideCameraButton  = view.findViewById(R.id.imgHideCamera);
        touchButton       = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton  = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton  = view.findViewById(R.id.imgSwitchPhoto);
        recordButton       = view.findViewById(R.id.imgRecord);
        flipCameraButton   = view.findViewById(R.id.imgFlipCamera);
        previewButton      = view.findViewById(R.id.imgPreview);
        flashButton        = view.findViewById(R.id.imgFlash);
        cameraButton       = view.findViewById(R.id.imgCamera);
        glitchButton       = view.findViewById(R.id.imgGlitchFx);
        filterButton       = view.findViewById(R.id.imgFilter);
        recordCircleButton = view.findViewById(R.id.imgRecordCircle);
        recordTextView     = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar      = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar      = view.findViewById(R.id.seekbarFilter);
        filterRecyclerView = view.findViewById(R.id.rvFilter);
        surfaceView        = view.findViewById(R.id.surfaceFitView);

        // Both effect lists are fetched before any pipeline is built, because the builders read
        // currentGlitchFilter and filterList.get(currentFilterIndex); taking element 0 keeps the
        // effect objects in step with both indices at 0.
        glitchFilterList  = FilterFactory.getGlitchFilters(activity);
        currentGlitchFilter = glitchFilterList.get(0);
        filterList        = FilterFactory.getColorFilters(activity);
        currentFilterEffect = filterList.get(0);

        // Created here and enabled only in onResume.
        orientationListener = new RotationListener(activity);

        // Glitch intensity seekbar (0–1 range mapped to 0–100)
        glitchSeekBar.setMax(100);
        // 0.5 times 100 gives progress 50 of 100.
        glitchSeekBar.setProgress((int)(currentGlitchSeek * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        // Stays hidden until a glitch effect above index 0 is picked or its panel is opened with
        // one selected.
        glitchSeekBar.setVisibility(View.GONE);

        // Color filter intensity seekbar
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int)(currentIntensity * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);

        // Horizontal effect picker RecyclerView
        filterAdapter = new EffectAdapter(activity, filterItemList).setListener(this);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        // Hidden until toggleGlitch or toggleFilter opens a panel.
        filterRecyclerView.setVisibility(View.GONE);

        // ── Flip-camera and flash controls are hidden ─────────────────────
        flipCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth  = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;

        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setScaleType(b.a.a.b.b.b_2.a_2.FIT_CENTER);

        if (mode == MODE_IMAGE) {
            // ── Still image: build pipeline from the bitmap ───────────────
            surfaceView.setRenderMode(1);
            // Runs on the main thread; if decoding fails, filterPipeline and videoRecorder stay
            // null.
            loadImagePreview();
        } else if (mode == MODE_VIDEO) {
            // ── Video: start background thread ────────────────────────────
            startVideoPreview();
        }

        // Reset effect state on fresh open
        b.a.a.b.c_2.H = 0;

        // Both panels start closed, so this call finds no items and leaves the strip empty.
        refreshEffectList();
        updateTouchIcon();
        // videoMode starts true, so the screen opens with the video icons and the saved-video
        // thumbnail.
        updatePreviewThumbnail();
        updateRecordIcon();
        // Recording indicator hidden until the recorder reports a start.
        showModeControls();

        // ── Touch anywhere on the view to adjust intensity ────────────────
        view.setOnTouchListener((v, event) -> {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            // Map horizontal touch position to 0–100 progress
            int progress = (int) event.getX() / (screenWidth / 100);
            // The slice width is the integer screenWidth / 100, and the touch x is cast to int
            // first. Example: a width of 1080 gives 10, x = 540 gives 54, and x = 1075 gives 107,
            // clamped to 100.
            if (progress <= 0) progress = 0;
            if (progress >= 100) progress = 100;

            // Only the seekbar named by seekTarget moves, and only when a real effect (index above
            // 0) is selected; the effect object gets the new intensity at once.
            if (seekTarget == 1 && currentGlitchIndex > 0) {
                // Glitch effect selected: update its intensity live
                glitchSeekBar.setProgress(progress);
                currentGlitchSeek = (float) progress / 100;
                currentGlitchFilter.a(currentGlitchSeek);
            }
            if (seekTarget == 2 && currentFilterIndex > 0) {
                // Filter selected: update its intensity live
                filterSeekBar.setProgress(progress);
                currentIntensity = (float) progress / 100;
                currentFilterEffect.a(currentIntensity);
            }

            // Touch mode: toggle the shared effect flag on press and release
            if (touchMode) {
                // Press sets the flag to 0 and release sets it to 1; any other action returns true
                // and is consumed, while press and release fall through and return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        b.a.a.b.c_2.H = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        b.a.a.b.c_2.H = 1;
                        break;
                    default:
                        return true;
                }
            }
            return false;
        });

        // Built last, once all the views it points at have been found.
        setupShowcase();
    }

    private void bindListeners() {
        hideCameraButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // Each listener keeps a reference to this fragment and writes the intensity into the
        // currently selected effect.
        glitchSeekBar.setOnSeekBarChangeListener(new GlitchSeekListener(this));
        filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));

        // The same timer object is reused for every recording.
        recordingTimer = new RecordingTimer(this);
    }

    private void loadImagePreview() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The resolved path is only used by the ImageDecoder branch below.
        String path = MediaPathResolver.getPath(activity, mediaUri);

        // The check is a case-insensitive suffix test on the URI string; .gif URIs go through
        // MediaStore.getBitmap, all others through ImageDecoder at the screen width.
        if (mediaUri.toString().toLowerCase().endsWith(".gif")) {
            try {
                previewBitmap = MediaStore.Images.Media.getBitmap(
                        activity.getContentResolver(), mediaUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ImageDecoder decoder = new ImageDecoder(activity);
            previewBitmap = decoder.decode(path, metrics.widthPixels);
        }

        // On failure nothing is built: the recorder callback is never attached, effect picks
        // return early in onEffectSelected, and photo capture taps end in the caught
        // NullPointerException.
        if (previewBitmap == null) {
            ToastHelper.show(activity, R.string.error, activity, Toast.LENGTH_SHORT);
            return;
        }

        // Chain the glitch effect, the color filter and the output file onto the bitmap pipeline
        filterPipeline = b.a.a.b_2.a(previewBitmap)
                .a(currentGlitchFilter)   // Glitch effect
                .a(filterList.get(currentFilterIndex)) // Color filter
                .a(StorageConfig.rootDir + "/GlitchVideoEffects/photoCamera2.jpg", true, false)
                .c(surfaceView);

        // Pick up the recorder from the pipeline's render nodes
        for (d_2 initFilter : filterPipeline.g()) {
            // If the pipeline held several k nodes, the last one found would be kept.
            if (initFilter instanceof k) {
                videoRecorder = (k) initFilter;
            }
        }
        // The callback must be attached before any recording starts so onRecordStart and
        // onRecordFinish drive the UI.
        setupRecorderCallback();
    }

    /* ── Public API ────────────────────────────────────────────────────── */

    public static CameraFilterFragment newInstance(int mode, String uri) {
        // mode should be MODE_IMAGE (1) or MODE_VIDEO (2); the URI travels as a string and
        // onCreate parses it back.
        CameraFilterFragment fragment = new CameraFilterFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_GALLERY_KEY, mode);
        args.putString(URI_FILE_KEY, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /** Handles back: advances the showcase, closes an open panel, or asks to exit. */
    public void advanceShowcase() {
        // While showcase.isShowing() is true, back advances the showcase just as its button does.
        // Otherwise back closes an open panel first, and only with both panels closed asks to
        // exit.
        if (showcase != null && showcase.isShowing()) {
            // Uses the same showcaseStep counter and the same steps as the button handler in
            // setupShowcase, so back and the button advance one shared sequence. Example: the
            // first back press moves from the thumbnail target to the capture button.
            showcaseStep++;
            switch (showcaseStep) {
                case 0:
                    showcase.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_studio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 1:
                    showcase.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_record));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 2:
                    showcase.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_glitch));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 3:
                    showcase.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_filters));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 4:
                    showcase.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_audio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 5:
                    showcase.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 6:
                    showcase.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.done));
                    break;

                case 7:
                    // After the last target, hide() is called on the showcase. If the video is still
                    // loading, the fragment is then left the same way the exit dialog leaves it.
                    showcase.hide();
                    // If the video is not yet ready, close this fragment entirely
                    if (videoLoading) {
                        ToastHelper.show(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                        try {
                            // POP_BACK_STACK_INCLUSIVE removes the back stack entry named after
                            // the class of the fragment in myLayout and every entry above it.
                            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (openGlitch) {
            // Close the open glitch panel
            openGlitch = false;
            updateGlitchButtonTint();
            filterRecyclerView.setVisibility(View.GONE);
        } else if (openFilter) {
            // Close the open filter panel
            openFilter = false;
            updateFilterButtonTint();
            filterRecyclerView.setVisibility(View.GONE);
        } else {
            // Reached only with no showcase on screen and both panels closed.
            showExitDialog();
        }
    }

    /** Resumes video playback and clears saved paths whose files no longer exist. */
    public void refreshSavedFiles() {
        // Does what resumeAfterPreview does, then checks that the saved files still exist.
        previewOpened = false;
        if (mode == MODE_VIDEO && filterPipeline != null) {
            ((f) filterPipeline.j()).M();
        }
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);
        // A path whose file no longer exists is cleared, so imgPreview falls back to opening the
        // gallery.
        if (!videoFile.exists()) {
            videoPath = "";
            videoDisplayName = "";
            // Reset thumbnail to default gallery icon if video mode is active
            if (videoMode) {
                // The thumbnail is reset only when it shows the kind of file that disappeared; the
                // photo check below does the same for photo mode.
                Glide.with(activity)
                        .load(R.drawable.ic_gallery)
                        .into(previewButton);
            }
        }
        if (!photoFile.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity)
                        .load(R.drawable.ic_gallery)
                        .into(previewButton);
            }
        }
    }

    /** Resumes video playback after returning from a preview. */
    public void resumeAfterPreview() {
        // Unlike refreshSavedFiles, it leaves the saved paths as they are.
        previewOpened = false;
        if (mode == MODE_VIDEO && filterPipeline != null) {
            ((f) filterPipeline.j()).M();
        }
    }

    /* ── Private: initialization ───────────────────────────────────────── */

    private void initAd() {
        // The ad is not shown when loaded; loading starts now so it may be ready when
        // showInterstitialAd runs on exit.
        interstitialAd = new InterstitialAdBuilder(activity)
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setShowWhenLoaded(false);
        interstitialAd.load();
    }

    private void initProgressDialog() {
        // Not cancelable, so it stays up while a recording is being finished until onRecordFinish
        // dismisses it.
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /* ── Private: UI state ─────────────────────────────────────────────── */

    private void toggleTouchMode() {
        // On sets the flag to 1, the same value the touch listener sets on release; off sets 0,
        // the value initViews sets on open.
        touchMode = !touchMode;
        if (touchMode) {
            b.a.a.b.c_2.H = 1;
            ToastHelper.show(activity, R.string.touch_guide, activity, Toast.LENGTH_SHORT);
        } else {
            b.a.a.b.c_2.H = 0;
        }
        updateTouchIcon();
    }

    private void updateTouchIcon() {
        touchButton.setImageResource(touchMode ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    private void updateRecordIcon() {
        recordButton.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /** Swaps the preview thumbnail and capture button icon to reflect video/photo mode. */
    private void updatePreviewThumbnail() {
        // Center-cropped, disk-cached thumbnail with the gallery icon shown as placeholder while
        // the file loads.
        RequestOptions opts = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        // The audio toggle is shown only in video mode, since recordAudio only matters when a
        // recording starts.
        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            recordButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(opts).into(previewButton);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            recordButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(opts).into(previewButton);
        }
    }

    /** Tints the glitch (fx) button to highlight its open/closed state. */
    private void updateGlitchButtonTint() {
        int tint = ContextCompat.getColor(activity, openGlitch ? R.color.colorAccent : R.color.colorWhite);
        glitchButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    /** Tints the filter button to highlight its open/closed state. */
    private void updateFilterButtonTint() {
        int tint = ContextCompat.getColor(activity, openFilter ? R.color.colorRed : R.color.colorWhite);
        filterButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    private void showProgressDialog() {
        // Both helpers check isShowing, so extra show or dismiss calls do nothing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Shows mode-switcher controls; hides the recording indicator. */
    private void showModeControls() {
        // Called at setup and by onRecordFinish; showRecordingControls is its counterpart, called
        // by onRecordStart.
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircleButton.setVisibility(View.GONE);
        recordTextView.setVisibility(View.GONE);
    }

    /** Hides mode-switcher controls; shows the recording indicator. */
    private void showRecordingControls() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircleButton.setVisibility(View.VISIBLE);
        recordTextView.setVisibility(View.VISIBLE);
    }

    private void setupShowcase() {
        Button showcaseButton = new Button(activity);
        showcaseButton.setBackgroundColor(Color.parseColor("#3042EF"));
        showcaseButton.setTextColor(Color.WHITE);

        TextPaint titlePaint = new TextPaint();
        titlePaint.setColor(Color.parseColor("#ffffff"));
        // The same paint is used for the title and the content text.
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        titlePaint.setFakeBoldText(true);

        buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 12 dp turned into pixels; at density 3.0 the margin is 36 px.
        int margin = (int) (getResources().getDisplayMetrics().density * 12);
        buttonLayoutParams.setMargins(margin, margin, margin, margin);

        // singleShot with id 0 lets the library show the walkthrough only once for that id, and
        // blockAllTouches keeps touches from reaching the screen beneath while it is up.
        showcase = new ShowcaseView.Builder(activity, false)
                .withMaterialShowcase()
                .singleShot(0L)
                .blockAllTouches()
                .setStyle(R.style.CustomShowcaseTheme)
                .useDecorViewAsParent()
                .replaceEndButton(showcaseButton)
                .setContentTitlePaint(titlePaint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(titlePaint)
                .build();
        showcase.setButtonText(activity.getString(R.string.next));
        showcase.setButtonPosition(buttonLayoutParams);

        // Advances the same steps as advanceShowcase, sharing showcaseStep, so button and back
        // stay in sync.
        showcase.overrideButtonClick(view -> {
            showcaseStep++;
            switch (showcaseStep) {
                case 0:
                    showcase.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_studio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 1:
                    showcase.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_record));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 2:
                    showcase.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_glitch));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 3:
                    showcase.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_filters));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 4:
                    showcase.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_audio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 5:
                    showcase.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;

                case 6:
                    showcase.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.done));
                    break;

                case 7:
                    showcase.hide();
                    if (videoLoading) {
                        ToastHelper.show(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                        try {
                            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        });
    }


    private void refreshEffectList() {
        // Loads the items of whichever panel is open and marks the current choice, so the selected
        // index must be valid in that item list.
        List<FilterItem> newItems = new ArrayList<>();
        if (openFilter) {
            newItems = MediaUtils.getFilterItems(activity);
            newItems.get(currentFilterIndex).setSelected(true);
        } else if (openGlitch) {
            newItems = MediaUtils.getGlitchItems(activity);
            newItems.get(currentGlitchIndex).setSelected(true);
        }
        // With no panel open the list is empty and the return keeps the old items, which stay
        // hidden because the strip is gone.
        if (newItems.size() <= 0) {
            return;
        }
        filterItemList.clear();
        filterItemList.addAll(newItems);
        // The whole list changed, so a full refresh is sent rather than per-item updates.
        filterAdapter.notifyDataSetChanged();
        if (openFilter) {
            filterRecyclerView.scrollToPosition(currentFilterIndex);
        } else if (openGlitch) {
            filterRecyclerView.scrollToPosition(currentGlitchIndex);
        }
    }

    /** Opens or closes the glitch effect strip. Mutually exclusive with filter panel. */
    private void toggleGlitch() {
        // A second tap on the same button closes the panel.
        openGlitch = !openGlitch;
        updateGlitchButtonTint();
        if (openFilter) {
            openFilter = false;
            updateFilterButtonTint();
        }
        // Both panels share this one RecyclerView, so its visibility follows whichever flag is
        // being toggled.
        filterRecyclerView.setVisibility(openGlitch ? View.VISIBLE : View.GONE);
        refreshEffectList();
        // A seekbar appears only when the panel opens with a real effect chosen; closing leaves
        // seekTarget and the seekbars unchanged, so touches still adjust the last effect.
        if (openGlitch && currentGlitchIndex > 0) {
            seekTarget = 1;
            glitchSeekBar.setVisibility(View.VISIBLE);
            filterSeekBar.setVisibility(View.GONE);
        }
    }

    /** Opens or closes the color filter strip. Mutually exclusive with glitch panel. */
    private void toggleFilter() {
        openFilter = !openFilter;
        updateFilterButtonTint();
        if (openGlitch) {
            openGlitch = false;
            updateGlitchButtonTint();
        }
        filterRecyclerView.setVisibility(openFilter ? View.VISIBLE : View.GONE);
        refreshEffectList();
        if (openFilter && currentFilterIndex > 0) {
            seekTarget = 2;
            glitchSeekBar.setVisibility(View.GONE);
            filterSeekBar.setVisibility(View.VISIBLE);
        }
    }

    private void startVideoPreview() {
        // Set before the thread starts so click checks see it straight away.
        videoLoading = true;
        VideoPreparationThread thread = new VideoPreparationThread(this);
        thread.start();
    }

    private void setupRecorderCallback() {
        // A new RecorderCallback is attached each time a pipeline has been built and its recorder
        // found.
        videoRecorder.a(new RecorderCallback(this));
    }

    private void startVideoRecording() {
        // The folder is created if absent before the recording path inside it is built.
        File videoDir = new File(StorageConfig.rootDir, "/GlitchVideoEffects/Video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        try {
            // Start and stop share lastActionTime, so a stop tap within 1500 ms of a start is
            // ignored, and the same holds the other way.
            if (System.currentTimeMillis() > lastActionTime + 1500L) {
                lastActionTime = System.currentTimeMillis();
                // recordAudio is read only here, when a recording starts.
                videoRecorder.a(recordAudio);
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                videoPath = StorageConfig.rootDir + "/GlitchVideoEffects/Video/" + timestamp + ".mp4";
                videoFileName = timestamp;
                videoRecorder.a(videoPath);
                // If e() returns false the screen stays in idle state and only an error toast is
                // shown.
                isRecording = videoRecorder.e();
                if (!isRecording) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopVideoRecording() {
        long now = System.currentTimeMillis();
        // Same 1500 ms window as the start; the progress dialog shown here is dismissed in
        // onRecordFinish once the recorder reports the finish.
        if (now > lastActionTime + 1500L) {
            lastActionTime = now;
            try {
                videoRecorder.b();
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Routes the capture button to photo or video logic depending on {@link #videoMode}. */
    private void onCaptureClick() {
        // For a video source still loading, neither photo nor video capture runs.
        if (mode == MODE_VIDEO && videoLoading) {
            ToastHelper.show(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
        } else if (videoMode) {
            // Without a recorder, which happens when no pipeline was built, the tap does nothing.
            if (videoRecorder != null) {
                if (isRecording) {
                    stopVideoRecording();
                } else {
                    startVideoRecording();
                }
            }
        } else {
            // The first photo always goes through; after that taps count only when more than 500
            // ms apart, so a tap 300 ms after the last photo is ignored.
            if (lastPhotoTime == -1L || System.currentTimeMillis() > lastPhotoTime + 500L) {
                lastPhotoTime = System.currentTimeMillis();
                try {
                    // The captured bitmap comes back through the callback, and the handling is
                    // moved to the UI thread because it shows toasts and sets the thumbnail.
                    filterPipeline.a(bitmap -> activity.runOnUiThread(() -> {
                        if (bitmap == null || !saveCapturedPhoto(bitmap)) {
                            ToastHelper.show(activity, R.string.error, activity, Toast.LENGTH_SHORT);
                        } else {
                            Glide.with(this).load(bitmap).into(previewButton);
                        }
                    }), true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Saves the captured bitmap as a JPEG and triggers a media-store scan; false if not written. */
    private boolean saveCapturedPhoto(Bitmap bitmap) {
        // The Photo folder is created if absent before the file path is built.
        File photoDir = new File(StorageConfig.rootDir, "/GlitchVideoEffects/Photo/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            photoPath = StorageConfig.rootDir + "/GlitchVideoEffects/Photo/" + timestamp + ".jpg";
            photoFileName = timestamp;
            File photoFile = new File(photoPath);
            // The file is created first so the stream below opens an existing file.
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            baos = new ByteArrayOutputStream();
            // The JPEG is encoded at quality 100 into memory and then written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos = new FileOutputStream(photoFile);
            fos.write(baos.toByteArray());
            // The media scan lets other apps see the new photo; true is returned only after both
            // write and scan.
            MediaUtils.scanFiles(activity, new String[]{photoPath});
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, success or failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after any IOException, including FileNotFoundException.
        return false;
    }

    /** Shows the interstitial ad if it has been created. */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /** Presents the exit-confirmation dialog; stops recording if active. */
    private void showExitDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        TextView cancelBtn = dialog.findViewById(R.id.exitCancel);
        TextView okBtn = dialog.findViewById(R.id.exitOk);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // During a recording, leaving waits: the stop is requested here and onRecordFinish
            // leaves once stopRequested is seen. Otherwise the ad is shown and the back stack is
            // popped at once.
            if (videoMode && videoRecorder != null && isRecording) {
                stopRequested = true;
                stopVideoRecording();
            } else {
                try {
                    showInterstitialAd();
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                    activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.show(activity, R.string.error, activity, Toast.LENGTH_SHORT);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // The enter and exit animation style is set on the dialog window before showing.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /** Keeps the screen on while enabled. */
    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            // The flag is set on the activity window, so it holds for the whole screen while
            // recording.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Snaps the orientation to 0/90/180/270°, keeping the previous rotation
     * while the orientation stays within 50° of it.
     *
     * @param orientation  Raw sensor heading (0–359°)
     * @param prevRotation Last snapped rotation, or ORIENTATION_UNKNOWN if none
     * @return Snapped rotation value
     */
    private int computeSnappedRotation(int orientation, int prevRotation) {
        boolean snap = true;
        // ORIENTATION_UNKNOWN means there is no previous value, so the first reading always snaps.
        if (prevRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // The distance is taken around the circle. Example: orientation 350 against 0 gives
            // 350, and 360 - 350 = 10, below 50, so 0 is kept.
            int minDelta = Math.abs(orientation - prevRotation);
            if (Math.min(minDelta, 360 - minDelta) < 50) {
                snap = false;
            }
        }
        if (snap) {
            // Adding 45 before the integer division rounds to the nearest quarter turn. Examples:
            // 130 gives 175 / 90 = 1, so 90; 330 gives 375 / 90 = 4, so 360, and % 360 makes it 0.
            int newRotation = (orientation + 45) / 90 * 90;
            return newRotation % 360;
        }
        return prevRotation;
    }

    // ── Effect adapter callback ───────────────────────────────────────────

    @Override
    public void onEffectSelected(int position) {
        // After a failed image decode there is no pipeline to put an effect in.
        if (filterPipeline == null) return;
        // filterItemList holds the items of the open panel, so the position indexes into that
        // panel's list.
        if (openGlitch) {
            // Picking the already selected item changes nothing.
            if (position == currentGlitchIndex) return;
            // Positions past the end of the effect list are ignored.
            if (position >= glitchFilterList.size()) return;

            // Deselect previous item in strip
            filterItemList.get(currentGlitchIndex).setSelected(false);
            filterItemList.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(currentGlitchIndex);

            // Remove previous glitch effect from pipeline, add the new one
            filterPipeline.b(currentGlitchFilter);
            currentGlitchIndex = position;
            currentGlitchFilter = glitchFilterList.get(currentGlitchIndex);
            filterPipeline.a(currentGlitchFilter);
            // A fresh pick always starts at intensity 0.5, progress 50.
            currentGlitchSeek = 0.5f;
            currentGlitchFilter.a(currentGlitchSeek);
            glitchSeekBar.setProgress((int)(currentGlitchSeek * 100));

            // Show intensity seekbar for the glitch effect unless "no effect" (index 0)
            if (position == 0) {
                glitchSeekBar.setVisibility(View.GONE);
                // With the glitch cleared, the color filter seekbar takes over if a filter is
                // active, so touches keep adjusting that filter. With neither effect active,
                // seekTarget becomes -1 and touches change no intensity.
                if (currentFilterIndex > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    seekTarget = 2;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    seekTarget = -1;
                }
            } else {
                // A real glitch takes over the seekbar and touch adjustment and hides the filter
                // seekbar even when a filter is active, so only one seekbar shows at a time.
                seekTarget = 1;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }

        } else if (openFilter) {
            // Mirrors the glitch branch for color filters.
            if (position == currentFilterIndex) return;
            if (position >= filterList.size()) return;

            filterItemList.get(currentFilterIndex).setSelected(false);
            filterItemList.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(currentFilterIndex);

            // The old filter is fetched by the old index before currentFilterIndex changes.
            filterPipeline.b(filterList.get(currentFilterIndex));
            currentFilterIndex = position;
            currentFilterEffect = filterList.get(currentFilterIndex);
            filterPipeline.a(currentFilterEffect);
            currentIntensity = 0.5f;
            currentFilterEffect.a(currentIntensity);
            filterSeekBar.setProgress((int)(currentIntensity * 100));

            // Clearing the filter hands the seekbar back to an active glitch effect, as the glitch
            // branch does the other way round.
            if (position == 0) {
                filterSeekBar.setVisibility(View.GONE);
                if (currentGlitchIndex > 0) {
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    seekTarget = 1;
                } else {
                    glitchSeekBar.setVisibility(View.GONE);
                    seekTarget = -1;
                }
            } else {
                seekTarget = 2;
                filterSeekBar.setVisibility(View.VISIBLE);
                glitchSeekBar.setVisibility(View.GONE);
            }
        }
    }

    // ── Inner classes ─────────────────────────────────────────────────────

    /** Tracks the device orientation, snapped to 90° steps. */
    private class RotationListener extends OrientationEventListener {
        /**
         * Uses the default sensor rate of OrientationEventListener.
         */
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat. Such readings keep the
            // last rotation.
            if (orientation != ORIENTATION_UNKNOWN) {
                // Each reading is snapped against the last stored rotation, so small wobbles near
                // a boundary do not flip it.
                currentRotation = computeSnappedRotation(orientation, currentRotation);
            }
        }
    }

    /**
     * Turns glitch seekbar moves into intensity values through IntensitySeekListener.
     */
    private static class GlitchSeekListener extends IntensitySeekListener {
        private final CameraFilterFragment fragment;

        GlitchSeekListener(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        void setIntensity(float intensity) {
            // currentGlitchFilter is read at each call, so the seekbar always drives the effect
            // selected now.
            fragment.currentGlitchSeek = intensity;
            fragment.currentGlitchFilter.a(intensity);
        }
    }

    /**
     * Turns color filter seekbar moves into intensity values in the same way.
     */
    private static class FilterSeekListener extends IntensitySeekListener {
        private final CameraFilterFragment fragment;

        FilterSeekListener(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        void setIntensity(float intensity) {
            // Read at each call, so it follows the filter selected now.
            fragment.currentIntensity = intensity;
            fragment.currentFilterEffect.a(intensity);
        }
    }

    /** While recording, shows the time since the start in the recording label, once a second. */
    private static class RecordingTimer implements Runnable {
        private final CameraFilterFragment fragment;

        RecordingTimer(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Once recording ends the timer stops rescheduling itself.
            if (!fragment.isRecording) {
                return;
            }
            // Example: 125 s shows 02:05; minutes are not wrapped, so 3700 s shows 61:40.
            long seconds = (System.currentTimeMillis() - fragment.recordStartTime) / 1000;
            fragment.recordTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // Schedules itself again one second later on the same handler.
            fragment.uiHandler.postDelayed(this, 1000);
        }
    }

    /** Builds the video pipeline off the main thread, then hands it to the screen. */
    private static class VideoPreparationThread extends Thread {
        private final CameraFilterFragment fragment;

        VideoPreparationThread(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Built with whatever effects are selected now; while videoLoading is true no panel
            // can open, so these are the element 0 effects set in initViews.
            g pipeline = b.a.a.b_2.a(fragment.activity, fragment.mediaUri)
                    .a(fragment.currentGlitchFilter)
                    .a(fragment.filterList.get(fragment.currentFilterIndex))
                    .a(StorageConfig.rootDir + "/GlitchVideoEffects/recordVideo2.mp4", true, true)
                    .c(fragment.surfaceView);
            // All fields are handed over on the UI thread, and videoLoading is cleared last, so
            // taps are unblocked only after the pipeline, recorder and callback are in place.
            fragment.activity.runOnUiThread(() -> {
                fragment.filterPipeline = pipeline;
                for (d_2 render : pipeline.g()) {
                    if (render instanceof k) {
                        fragment.videoRecorder = (k) render;
                    }
                }
                fragment.setupRecorderCallback();
                fragment.videoLoading = false;
            });
        }
    }

    /** The recorder's start and finish, reported on the main thread. */
    private static class RecorderCallback implements k.RecordListener {
        private final CameraFilterFragment fragment;

        RecorderCallback(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRecordStart() {
            // The start time is set before the timer is posted, so the first tick shows 00:00.
            fragment.showRecordingControls();
            fragment.setKeepScreenOn(true);
            fragment.recordStartTime = System.currentTimeMillis();
            fragment.uiHandler.post(fragment.recordingTimer);
        }

        @Override
        public void onRecordFinish() {
            // The timer is removed first so no tick runs after the finish.
            fragment.uiHandler.removeCallbacks(fragment.recordingTimer);
            fragment.showModeControls();
            fragment.setKeepScreenOn(false);
            // A stop made by onPause within the 1500 ms window showed no progress dialog.
            if (fragment.pausedByUser) {
                fragment.pausedByUser = false;
            } else {
                fragment.dismissProgressDialog();
            }
            // Cleared before the scan and thumbnail update; in video mode the thumbnail then loads
            // the new file from videoPath.
            fragment.isRecording = false;
            MediaUtils.scanFiles(fragment.activity, new String[]{fragment.videoPath});
            fragment.updatePreviewThumbnail();
            // Exit was confirmed while recording: leave now, as the exit dialog does.
            if (fragment.stopRequested) {
                fragment.stopRequested = false;
                fragment.showInterstitialAd();
                // Pops back to and including the entry named after this fragment's class, matching
                // the pop done by the exit dialog.
                fragment.activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}

/*
 * Runs a live camera preview with switchable glitch and color effects, takes JPEG photos and
 * records MP4 video into folders under StorageConfig.rootDir. onResume calls openCamera, which
 * configures the device, builds the recorder chain that renders into the visible preview view,
 * finds the writer among recorder.g() and attaches VideoWriterCallback. onPause releases the
 * camera and ends or suspends a running recording. The glitch and color panels share one
 * RecyclerView and the filterItems list, and seekTarget decides which effect's intensity the seek
 * bars and screen touches drive. Recording start and stop share lastActionTime, recordingStarted
 * and the writer callback, with a 1500 ms guard between accepted actions.
 */
package app.glitch.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.b.c_2;
import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;

import app.ads.InterstitialAdBuilder;
import app.glitch.adapter.EffectAdapter;
import app.glitch.base.BaseFragment;
import app.glitch.config.StorageConfig;
import app.glitch.model.FilterItem;
import app.glitch.util.AppLog;
import app.glitch.util.CameraSizeUtils;
import app.glitch.util.FilterFactory;
import app.glitch.util.MediaUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.core.environment.TextureFitView;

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
 * Both listener interfaces route back into this class: every button uses onClick, and the effect
 * adapter calls onEffectSelected.
 */
public class GlitchCameraFragment extends BaseFragment implements View.OnClickListener, EffectAdapter.EffectSelectListener {

    public static final int DEFAULT_COUNT = 5;
    public ImageView recordButton, flipButton, previewImage, flashButton, switchPhotoButton, cameraButton, touchButton, switchCameraButton, switchVideoButton, hideButton, glitchButton, filterButton, recordCircle;
    public TextView recordLabel;
    /**
     * Only one of these two preview views is visible: surfaceView on API 21 and up, textureView
     * below; initViews, openCamera and configureCamera all branch on the same version check, so
     * those checks must stay in step.
     */
    public SurfaceFitView surfaceView;
    public TextureFitView textureView;

    public RecyclerView filterRecycler;
    public EffectAdapter filterAdapter;
    /**
     * Backing list handed to filterAdapter; refreshFilterList replaces its contents in place, so
     * the adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    public List<FilterItem> filterItems = new ArrayList<>();
    public SeekBar filterSeekBar, glitchSeekBar;
    /**
     * Index into glitchFilters and into the glitch item list; index 0 is the entry loaded at
     * start, and while it is selected no glitch seek bar is shown.
     */
    public int selectedGlitch = 0;
    /**
     * Intensities run from 0 to 1 while the seek bars run from 0 to 100, so 0.5 shows as progress
     * 50 and progress 37 becomes 0.37.
     */
    public float glitchIntensity = 0.5f, filterIntensity = 0.5f;
    /**
     * Index into colorFilters and the color item list; openCamera also reads it, so a reopened
     * camera starts with the color filter last chosen.
     */
    public int selectedColor = 0;

    /**
     * The two values seekTarget can hold besides -1; the touch handler compares against them to
     * pick which intensity follows the finger.
     */
    public final int glitchSeekMode = 1, filterSeekMode = 2;

    /**
     * -1 means neither intensity follows screen touches; onEffectSelected and the panel toggles
     * set it.
     */
    public int seekTarget = -1;
    /**
     * cameraId is the index passed to Camera.open and cycled by switchCamera; only index 0 may use
     * the torch. displayRotation holds the last snapped device rotation in degrees, one of 0, 90,
     * 180 or 270.
     */
    public int cameraId = 0, displayRotation;
    public boolean touchMode = false, videoMode = true, flashOn = false, recordAudio = true, colorPanelOpen = false,
            glitchPanelOpen = false;
    /**
     * Built anew in each openCamera and posted to handler by onRecordStart.
     */
    public Runnable recordingTimer;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment; the recording timer is posted on it.
     */
    public Handler handler = new Handler();
    public k videoWriter;
    /**
     * Seconds shown on the recording label; onRecordStart resets it to 0 and each RecordingTimer
     * tick increments it.
     */
    public long elapsedTime = 0;
    public Camera camera;
    /**
     * Cached by configureCamera; toggleFlash refetches it when turning the torch on and reuses the
     * cached copy when turning it off.
     */
    public Camera.Parameters cameraParams;
    /**
     * An empty path means no media of that kind is known yet; the preview click opens the gallery
     * instead of a preview in that case.
     */
    public String videoPath = "", photoPath = "", videoName = "", videoStamp = "", photoStamp = "";
    // Ad
    public InterstitialAdBuilder interstitialAd = null;
    public ShowcaseView showcaseView;
    /**
     * Advanced before each switch in the tour handlers, so the first press moves from 0 to 1.
     */
    public int showcaseStep = 0;
    public RelativeLayout.LayoutParams buttonLayoutParams;
    /**
     * -1 means no photo has been taken yet; otherwise the time of the last accepted shutter press,
     * used for a 500 ms guard.
     */
    public long lastPhotoTime = -1;
    /**
     * Holds the result of videoWriter.e() after a start, and is cleared only in onRecordFinish,
     * not in stopRecording.
     */
    public boolean recordingStarted = false;
    /**
     * Lists indexed by selectedGlitch and selectedColor; the current filters always come from them
     * by those indices.
     */
    public List<c_2> glitchFilters, colorFilters;
    public c_2 currentGlitchFilter, currentColorFilter;
    /**
     * Set by onPause when it calls b() on the writer directly inside the 1500 ms window;
     * onRecordFinish reads and clears it.
     */
    public boolean resumeRecording = false;
    public g recorder;
    /**
     * Time of the last accepted start or stop. startRecording and stopRecording each ignore calls
     * within 1500 ms of it, and onPause uses the same window.
     */
    public long lastActionTime = 0;
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * True when configureCamera kept the device's chosen preview size rather than 1280x720;
     * openCamera then leaves surfaceView's layout size alone.
     */
    public boolean customPreviewSize = false;
    public OrientationListener orientationListener;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first: bindClickListeners attaches listeners to the view fields it
        // fills in.
        initViews(view);
        bindClickListeners();
    }

    @Override
    public void onDestroyView() {
        // Clears the preview bitmap before the view hierarchy goes away so the ImageView no longer
        // holds it.
        previewImage.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The orientation listener and camera are released here and taken back in onResume.
        // flashOn is cleared because the released camera takes the torch setting with it, and the
        // next configureCamera sets no flash mode.
        orientationListener.disable();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        // Inside 1500 ms of the last start or stop, stopRecording would be swallowed by its own
        // guard, so b() is called on the writer directly and resumeRecording is set for
        // onRecordFinish; after the window the normal stop path runs.
        if (videoMode && videoWriter != null && recordingStarted) {
            if (System.currentTimeMillis() <= lastActionTime + 1500) {
                resumeRecording = true;
                videoWriter.b();
            } else {
                stopRecording();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause: the listener is re-enabled and the same cameraId reopened, which
        // rebuilds the recorder, the writer reference and the recording timer.
        orientationListener.enable();
        openCamera(cameraId);
    }

    /**
     * Looks up all views, loads both filter lists, sets up seek bars, the effect list, the screen
     * touch handler and the first-run tour. It runs from onViewCreated, which comes before
     * onResume, so the filter lists and currentGlitchFilter exist by the time openCamera reads
     * them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // Both are created first because showExitDialog and stopRecording use them later without
        // creating them.
        initInterstitialAd();
        initProgress();
        // initialize UI components
        hideButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);

        recordButton = view.findViewById(R.id.imgRecord);

        flipButton = view.findViewById(R.id.imgFlipCamera);
        previewImage = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        cameraButton = view.findViewById(R.id.imgCamera);
        glitchButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircle = view.findViewById(R.id.imgRecordCircle);
        recordLabel = view.findViewById(R.id.tvRecordVideo);

        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        filterRecycler = view.findViewById(R.id.rvFilter);

        glitchFilters = FilterFactory.getGlitchFilters(activity);
        // The first glitch and color entries are the defaults, matching selectedGlitch and
        // selectedColor of 0; both lists must be non-empty or these get calls throw.
        currentGlitchFilter = glitchFilters.get(0);
        colorFilters = FilterFactory.getColorFilters(activity);
        orientationListener = new OrientationListener(activity);
        currentColorFilter = colorFilters.get(0);

        surfaceView = view.findViewById(R.id.surfaceFitView);
        textureView = view.findViewById(R.id.textureView);
        // The version split decides which view is visible; both use center-crop scaling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            surfaceView.setScaleType(b.a.a.b.b.b_2.a_2.CENTER_CROP);
        } else {
            surfaceView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            textureView.setScaleType(b.a.a.b.b.b_2.a_2.CENTER_CROP);
        }

        //Set up glitch seek bar
        glitchSeekBar.setMax(100);
        // Progress is set from the float intensity, so 0.5 starts the bar at 50; both bars stay
        // hidden until an effect other than index 0 is chosen.
        glitchSeekBar.setProgress((int) (glitchIntensity * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);
        //set up filter seek bar
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterIntensity * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);
        // set up filter list

        filterAdapter = new EffectAdapter(activity, filterItems).setListener(this);
        // Horizontal strip; the recycler stays hidden until one of the panels is opened.
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setVisibility(View.GONE);
        // H starts at 0, matching touchMode false; toggleTouchMode and the touch handler below
        // also write it.
        c_2.H = 0;
        // With both panels closed this builds an empty list and returns early, so the effect list
        // starts empty.
        refreshFilterList();


        // Brings the icons and visible controls in line with the initial flag values before the
        // user touches anything.
        updateTouchIcon();
        refreshModeUi();
        updateFlashIcon();
        updateRecordIcon();


        showSwitchControls();

        // Maps the horizontal touch position to 0 to 100 using integer math: on a 1080 px wide
        // display width / 100 is 10, so x 545 gives 54 and x 1079 gives 107, which is clamped to
        // 100.
        view.setOnTouchListener((v, event) -> {
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int progress = (int) event.getX() / (width / 100);
            if (progress <= 0) {
                progress = 0;
            }
            if (progress >= 100) {
                progress = 100;
            }

            // Only the effect that seekTarget points at follows the finger, and only while that
            // effect is not index 0; its bar, stored intensity and filter all change together.
            if (seekTarget == glitchSeekMode && selectedGlitch > 0) {
                glitchSeekBar.setProgress(progress);
                glitchIntensity = (float) progress / 100;
                currentGlitchFilter.a(glitchIntensity);
            }
            if (seekTarget == filterSeekMode && selectedColor > 0) {
                filterSeekBar.setProgress(progress);

                filterIntensity = (float) progress / 100;
                currentColorFilter.a(filterIntensity);
            }

            // In touch mode a finger down writes 0 to H and a finger up writes 1, both returning
            // false; every other action returns true and is consumed here. Outside touch mode all
            // events return false.
            if (touchMode) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        c_2.H = 0;

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        c_2.H = 1;
                        break;
                    }
                    default:
                        return true;
                }
            }


            return false;

        });
        // Built last, once the views the tour targets have been looked up.
        setupShowcase();
    }

    /**
     * Builds the first-run tour: a custom end button centered with 12 dp margins (36 px at density
     * 3), bold white text, touches blocked outside the tour, starting on the preview thumbnail.
     */
    private void setupShowcase() {

        Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.bg_buttom_show_case);
        button.setTextColor(Color.WHITE);
        final TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        textPaint.setFakeBoldText(true);
        buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = (int) (getResources().getDisplayMetrics().density * 12);
        buttonLayoutParams.setMargins(margin, margin, margin, margin);
        showcaseView = new ShowcaseView.Builder(activity, false)
                .withMaterialShowcase().singleShot(0L)
                .blockAllTouches().setStyle(R.style.CustomShowcaseTheme)
                .useDecorViewAsParent().replaceEndButton(button)
                .setContentTitlePaint(textPaint)
                .setTarget(
                        new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(textPaint)
                .build();

        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(buttonLayoutParams);
        // Each press advances showcaseStep before the switch, so the first press shows step 1.
        // Without a flash, step 1 jumps straight to 2 and shows the shutter, so the next press
        // lands on 3. Step 7 switches the button text to done and step 8 hides the tour.
        // handleBackPress repeats this same sequence, so both must be changed together.
        showcaseView.overrideButtonClick(v -> {
            ++showcaseStep;
            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    if(hasFlashSupport()){
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(buttonLayoutParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                        break;
                    }else {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(buttonLayoutParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                        break;
                    }
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:

                    showcaseView.hide();
                    break;
            }
        });

    }

    /**
     * Every button goes through onClick, which dispatches by view id; each seek bar gets its own
     * subclass whose setIntensity stores the value and passes it to the current filter.
     */
    private void bindClickListeners() {
        hideButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        flipButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);

        flashButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        glitchSeekBar.setOnSeekBarChangeListener(new GlitchSeekBarListener(this));
        filterSeekBar.setOnSeekBarChangeListener(new FilterSeekBarListener(this));
    }

    /**
     * Cycles through the device cameras, so with two cameras the index goes 0, 1, 0. The held
     * camera is released before the next is opened, and flash state is reset because the new
     * device starts without the torch.
     */
    private void switchCamera() {
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        openCamera(cameraId);
        // The flash feature check is device-wide, so the button is also hidden for any camera
        // other than 0.
        if (!hasFlashSupport()) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(cameraId == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The icon reflects touchMode; callers flip the flag first and then call this.
     */
    private void updateTouchIcon() {
        touchButton.setImageResource(touchMode ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    private void updateRecordIcon() {
        recordButton.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /**
     * On devices without flash the button is hidden and the icon left alone.
     */
    private void updateFlashIcon() {
        if (!hasFlashSupport()) {
            flashButton.setVisibility(View.GONE);
            return;
        }
        flashButton.setImageResource(flashOn ? R.drawable.ic_flash : R.drawable.ic_flash_none);
    }

    /**
     * A package manager feature check for the whole device, not for the camera currently open.
     */
    private boolean hasFlashSupport() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * The two panels are exclusive: opening this one closes the color panel and resets its tint.
     * The shared list is shown or hidden and reloaded with glitch items; the glitch seek bar is
     * shown only when opening with an effect other than index 0, and closing leaves the seek bars
     * as they were.
     */
    private void toggleGlitchPanel() {
        glitchPanelOpen = !glitchPanelOpen;
        updateGlitchButtonTint();
        if (colorPanelOpen) {
            colorPanelOpen = false;
            updateFilterButtonTint();
        }
        filterRecycler.setVisibility(glitchPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (glitchPanelOpen && selectedGlitch > 0) {
            seekTarget = glitchSeekMode;
            glitchSeekBar.setVisibility(View.VISIBLE);
            filterSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Accent tint while the glitch panel is open, white otherwise, applied with SRC_IN so only the
     * icon's shape is colored.
     */
    private void updateGlitchButtonTint() {
        int color = ContextCompat.getColor(activity, glitchPanelOpen ? R.color.colorAccent : R.color.colorWhite);
        glitchButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Mirror of toggleGlitchPanel for the color panel: it closes the glitch panel, reloads the
     * list with color items, and shows the color seek bar only for a selection other than index 0.
     */
    private void toggleColorPanel() {
        colorPanelOpen = !colorPanelOpen;
        updateFilterButtonTint();
        if (glitchPanelOpen) {
            glitchPanelOpen = false;
            updateGlitchButtonTint();
        }
        filterRecycler.setVisibility(colorPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (colorPanelOpen && selectedColor > 0) {
            seekTarget = filterSeekMode;
            glitchSeekBar.setVisibility(View.GONE);
            filterSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Red tint while the color panel is open, white otherwise.
     */
    private void updateFilterButtonTint() {
        int color = ContextCompat.getColor(activity, colorPanelOpen ? R.color.colorRed : R.color.colorWhite);
        filterButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Loads the item set for whichever panel is open, marks the current selection and scrolls to
     * it. With no panel open the list is empty and the method returns before touching filterItems,
     * so the hidden list keeps its old contents.
     */
    private void refreshFilterList() {
        List<FilterItem> newItems = new ArrayList<>();
        if (colorPanelOpen) {
            newItems = MediaUtils.getFilterItems(activity);
            // Requires selectedColor to be a valid index into the items from MediaUtils; since
            // onEffectSelected bounds indices by colorFilters.size(), the item list and filter
            // list need matching lengths. The same holds for the glitch lists below.
            newItems.get(selectedColor).setSelected(true);
        } else if (glitchPanelOpen) {
            newItems = MediaUtils.getGlitchItems(activity);
            newItems.get(selectedGlitch).setSelected(true);
        }

        if (newItems.size() <= 0) {
            return;
        }

        filterItems.clear();
        filterItems.addAll(newItems);
        filterAdapter.notifyDataSetChanged();

        if (colorPanelOpen) {
            filterRecycler.scrollToPosition(selectedColor);
        } else if (glitchPanelOpen) {
            filterRecycler.scrollToPosition(selectedGlitch);
        }
    }

    /**
     * In video mode, presses do nothing until openCamera has set videoWriter, and otherwise start
     * or stop by recordingStarted. In photo mode a 500 ms guard applies: with a photo at t=1000, a
     * press at 1400 is ignored and one at 1600 is accepted.
     */
    private void onShutterClick() {
        if (videoMode) {
            if (videoWriter == null) {
                return;
            }
            if (recordingStarted) {
                stopRecording();
            } else {
                startRecording();
            }
        } else {
            if (lastPhotoTime != -1 && System.currentTimeMillis() <= lastPhotoTime + 500) {
                return;
            }
            lastPhotoTime = System.currentTimeMillis();
            // The capture callback switches to the UI thread before touching views or showing a
            // toast. A null bitmap means the capture failed, and false from savePhoto means the
            // JPEG was not written.
            recorder.a(bitmap -> activity.runOnUiThread(() -> {
                if (bitmap == null || !savePhoto(bitmap)) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Glide is bound to the fragment here, so the load follows the fragment's
                // lifecycle.
                Glide.with(this).load(bitmap).into(previewImage);
            }), true);
        }
    }

    /**
     * Guarded so repeated calls neither show the dialog twice nor act on a missing one.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Guarded so a finish with no dialog showing does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the video folder, then starts only outside the 1500 ms guard. The audio flag is
     * given to the writer before the file path. The name uses yyyyMMdd_HHmmss, and videoStamp
     * keeps that name for the preview screen. The record controls and timer change only in
     * onRecordStart, so a failed start leaves the screen as it was.
     */
    private void startRecording() {
        File file = new File(StorageConfig.rootDir, "/GlitchVideoEffects/Video/");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (System.currentTimeMillis() > lastActionTime + 1500) {
                lastActionTime = System.currentTimeMillis();
                videoWriter.a(recordAudio);
                String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                videoPath = StorageConfig.rootDir + "/GlitchVideoEffects/Video/" + fileName + ".mp4";
                videoStamp = fileName;
                videoWriter.a(videoPath);
                // recordingStarted holds whatever e() returns; false shows the error toast and
                // leaves the next shutter press to try a fresh start.
                recordingStarted = videoWriter.e();
                if (!recordingStarted) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls b() on the writer and shows the progress dialog, which onRecordFinish hides.
     * recordingStarted stays true until that callback, so a press before it arrives comes back
     * here and is held off by the 1500 ms guard.
     */
    private void stopRecording() {
        long now = System.currentTimeMillis();
        if (now > lastActionTime + 1500) {
            lastActionTime = now;
            try {
                videoWriter.b();
                showProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, writes the bytes to a timestamped
     * file in the photo folder and asks MediaUtils to scan it. It returns true only after the
     * write and scan succeed; any IO failure returns false, and both streams are closed in finally
     * either way.
     */
    private boolean savePhoto(Bitmap bitmap) {
        File photoDir = new File(StorageConfig.rootDir, "/GlitchVideoEffects/Photo/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream stream = null;
        try {
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // photoPath and photoStamp are set before the write, and the preview click and
            // refreshModeUi read them.
            photoPath = StorageConfig.rootDir + "/GlitchVideoEffects/Photo/" + fileName + ".jpg";
            photoStamp = fileName;
            File file = new File(photoPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            fos = new FileOutputStream(file);
            fos.write(stream.toByteArray());

            MediaUtils.scanFiles(activity, new String[]{photoPath});
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Entering touch mode writes 1 to H and shows a usage hint; leaving writes 0. The touch
     * handler in initViews then writes H on each finger down and up while the mode is on.
     */
    private void toggleTouchMode() {
        touchMode = !touchMode;
        if (touchMode) {
            c_2.H = 1;
            Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
        } else {
            c_2.H = 0;
        }
        updateTouchIcon();
    }

    /**
     * Shown when idle: the mode switches are visible and the recording indicator hidden;
     * onRecordFinish returns to this state.
     */
    private void showSwitchControls() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircle.setVisibility(View.GONE);
        recordLabel.setVisibility(View.GONE);
    }

    /**
     * Shown while recording: the mode switches are hidden so the mode cannot change mid-take, and
     * the indicator and time label appear.
     */
    private void showRecordControls() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircle.setVisibility(View.VISIBLE);
        recordLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the mode icons, shows the audio toggle only for video, and loads the thumbnail from the
     * last saved path of the current mode, with a gallery placeholder while loading.
     */
    private void refreshModeUi() {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_gallery).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            recordButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(options).into(previewImage);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            recordButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(options).into(previewImage);
        }
    }

    /**
     * Back is handled in a fixed order: a showing tour advances one step, otherwise an open glitch
     * panel closes, otherwise an open color panel closes, and only then is the exit dialog shown.
     */
    public void handleBackPress() {

        if (showcaseView != null && showcaseView.isShowing()) {
            ++showcaseStep;
            switch (showcaseStep) {
                case 0:

                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    if(hasFlashSupport()){
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(buttonLayoutParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                        break;
                    }else {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(buttonLayoutParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                        break;
                    }
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(buttonLayoutParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    showcaseView.hide();
                    break;
            }
        } else if (glitchPanelOpen) {
            glitchPanelOpen = false;
            updateGlitchButtonTint();
            filterRecycler.setVisibility(View.GONE);
            return;
        } else if (colorPanelOpen) {
            colorPanelOpen = false;
            updateFilterButtonTint();

            filterRecycler.setVisibility(View.GONE);

        } else {

            showExitDialog();
        }
    }

    // Clears saved media paths whose files no longer exist and resets the preview thumbnail
    public void refreshSavedMedia() {
        // Each path is checked separately, and the placeholder is loaded only when the missing
        // file belongs to the current mode.
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);
        Integer placeholder = R.drawable.ic_gallery;
        if (!videoFile.exists()) {
            videoPath = "";
            videoName = "";
            if (videoMode) {
                Glide.with(activity).load(placeholder).into(previewImage);
            }
        }
        if (!photoFile.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity).load(placeholder).into(previewImage);
            }
        }
    }

    /**
     * Acts only on camera 0 and only once camera and parameters exist. Turning on refetches
     * parameters and sets torch mode; turning off reuses the cached ones. flashOn flips only after
     * setParameters succeeds, so an exception leaves the flag and icon unchanged.
     */
    public void toggleFlash() {
        if (cameraId != 0) {
            return;
        }
        try {
            if (camera != null && cameraParams != null) {
                if (!flashOn) {
                    cameraParams = camera.getParameters();
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParams);
                } else {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParams);
                }
                flashOn = !flashOn;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only its two buttons close it. Confirming calls b() on the writer in
     * video mode when d() returns true, the same call onPause uses, then shows the interstitial
     * and pops this fragment's back stack entry.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);

        TextView exitOk = dialog.findViewById(R.id.exitOk);
        TextView exitCancel = dialog.findViewById(R.id.exitCancel);

        exitCancel.setOnClickListener(v -> dialog.dismiss());

        exitOk.setOnClickListener(v -> {
            dialog.dismiss();
            if (videoMode && videoWriter != null && videoWriter.d()) {
                videoWriter.b();
            }
            try {
                showInterstitialAd();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                // POP_BACK_STACK_INCLUSIVE pops back through the entry named after the current
                // fragment's class, so that entry must have been added to the back stack under
                // that name.
                activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                // Any failure in showing the ad or popping the back stack ends here with an error
                // toast, and the fragment stays on screen.
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // The window can be null before the dialog is attached, hence the check before setting
            // the animation style.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Created and loaded when the view is set up, so it can be shown when the user confirms exit.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAdBuilder(activity)
                .setEnabled(true)
                .setAdUnitId((getString(R.string.full_admob)))
                .setShowWhenLoaded(false);
        interstitialAd.load();
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) interstitialAd.show();
    }

    /**
     * Set in onRecordStart and cleared in onRecordFinish so the display stays on for the length of
     * a recording.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Enabled in onResume and disabled in onPause; each reading other than unknown is passed
     * through snapRotation into displayRotation.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            displayRotation = snapRotation(orientation, displayRotation);
        }
    }

    /**
     * Single dispatcher for every button registered in bindClickListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCamera:
                onShutterClick();
                break;
            case R.id.imgFilter:
                toggleColorPanel();
                break;
            case R.id.imgFlash:
                toggleFlash();

                break;

            case R.id.imgFlipCamera:
                switchCamera();
                break;
            case R.id.imgGlitchFx:
                toggleGlitchPanel();
                break;
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;
            case R.id.imgPreview:
                // The torch is turned off before leaving for a preview or gallery screen.
                if(flashOn){
                    toggleFlash();
                }
                // With a saved file for the current mode, opens its preview with the path and
                // timestamp; otherwise opens the gallery, with true for video and false for
                // photos. The host must be MainActivity for these casts.
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {

                        ((MainActivity) activity).addFragment(VideoPreviewFragmentFactory.newInstance(videoPath, videoStamp, false));
                    } else {
                        ((MainActivity) activity).addFragment(GalleryFragmentFactory.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(PhotoPreviewFragmentFactory.newInstance(photoPath, photoStamp));
                    } else {
                        ((MainActivity) activity).addFragment(GalleryFragmentFactory.newInstance(false));
                    }
                }

                break;
            case R.id.imgRecord:
                // Takes effect at the next startRecording, which passes the flag to the writer.
                recordAudio = !recordAudio;
                updateRecordIcon();
                break;
            case R.id.imgSwitchCamera:
                // Flips between video and photo mode; the other two buttons force a specific mode.
                videoMode = !videoMode;
                refreshModeUi();
                break;
            case R.id.imgSwitchPhoto:
                videoMode = false;
                refreshModeUi();
                break;
            case R.id.imgSwitchVideo:
                videoMode = true;
                refreshModeUi();
                break;
            case R.id.imgTouch:
                toggleTouchMode();
                break;
        }
    }

    /**
     * Not cancelable, so it stays until onRecordFinish hides it after a stop.
     */
    private void initProgress() {
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Opens the device, applies configureCamera, then builds the recorder with the current color
     * filter and an MP4 path under rootDir, targeting the visible preview view. It then sizes the
     * view, finds the writer, and attaches the callback, current glitch filter and a fresh timer.
     */
    private void openCamera(int cameraId) {
        camera = Camera.open(cameraId);
        configureCamera();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder = b.a.a.b_2.a(camera, camera.getParameters().getPreviewSize())
                    .a(colorFilters.get(selectedColor))
                    .a(StorageConfig.rootDir + "/GlitchVideoEffects/recordCamera2.mp4", true, true)
                    .c(surfaceView);
        } else {
            recorder = b.a.a.b_2.a(camera, camera.getParameters().getPreviewSize())
                    .a(colorFilters.get(selectedColor))
                    .a(StorageConfig.rootDir + "/GlitchVideoEffects/recordCamera2.mp4", true, true)
                    .c(textureView);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Fits the view to 16:9 unless a custom preview size was chosen. A 1080x2340 screen has
        // ratio 2.17 above 1.78, so height becomes 1080 * 1280 / 720 = 1920; a 1200x1920 screen
        // has ratio 1.6, so width becomes 1920 * 720 / 1280 = 1080. An exact 16:9 screen is left
        // unchanged.
        if (!customPreviewSize) {
            float displayRatio = (float) height / width;
            float previewRatio = 16f / 9f;
            if (displayRatio > previewRatio) {
                height = width * 1280 / 720;
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
            } else if (displayRatio < previewRatio) {
                width = height * 720 / 1280;
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
            }
        }

        AppLog.logTagged("xxxxxxxxxx", "size " + width + "-" + height);

        // Keeps the last element of recorder.g() that is a k as videoWriter and gives it the width
        // and height just computed.
        for (d_2 encoderController : recorder.g()) {
            if (encoderController instanceof k) {
                videoWriter = (k) encoderController;
                videoWriter.a(width, height);
            }
        }
        videoWriter.a(new VideoWriterCallback(this));
        recorder.a(currentGlitchFilter);
        recordingTimer = new RecordingTimer(this);


    }

    /**
     * Stops the preview before releasing and nulls the field, so a second call, as from onPause
     * after switchCamera, does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Sets orientation from the current configuration, picks a preview and picture size, JPEG
     * quality and focus mode, and applies them in one setParameters call at the end.
     */
    private void configureCamera() {

        cameraParams = camera.getParameters();
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int rotation = 0;
            Camera.getCameraInfo(cameraId, info);
            cameraParams.set("orientation", "portrait");
            // For a front-facing camera, the preview orientation is 360 minus the sensor
            // orientation, modulo 360, so a sensor at 270 gives 90 and one at 0 gives 0. A back
            // camera uses the sensor orientation as is. The "rotation" value is 270 for the front
            // camera and 90 for the back.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = 270;
                orientation = (360 - info.orientation) % 360;
            } else {
                rotation = 90;
                orientation = info.orientation;
            }
            cameraParams.set("rotation", rotation);
            camera.setDisplayOrientation(orientation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceView.a(0);
            } else {
                textureView.a(0);
            }

        } else {
            cameraParams.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                surfaceView.a(1);
            } else {
                textureView.a(1);
            }
        }


        // If no optimal size is returned, the previous previewWidth and previewHeight stay,
        // starting at 0.
        Camera.Size previewSize = CameraSizeUtils.chooseOptimalSize(cameraParams.getSupportedPreviewSizes(), cameraParams.getSupportedVideoSizes());
        if (previewSize != null) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }
        // The device's choice is used only when its width is not 1280 and its height is not 720
        // and its aspect is below 16:9: 1440x1080 (1.33) is kept, 1920x1080 (exactly 16:9) and
        // 1280x960 fall back to 1280x720. With both sizes still 0, 0f / 0f is NaN, the comparison
        // is false and the fallback is used.
        if ((previewWidth != 1280 && previewHeight != 720) && (float) previewWidth / (float) previewHeight < 16f / 9f) {
            cameraParams.setPreviewSize(previewWidth, previewHeight);
            cameraParams.setPictureSize(previewWidth, previewHeight);
            customPreviewSize = true;
        } else {
            cameraParams.setPreviewSize(1280, 720);
            cameraParams.setPictureSize(1280, 720);
            customPreviewSize = false;
        }


        AppLog.log("fhoafhoafhafhff==" + previewWidth + "...." + previewHeight);

        cameraParams.setJpegQuality(100);
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        // Continuous-picture focus is requested only when listed as supported, since setting an
        // unsupported mode would make setParameters fail.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Autofocus mode.
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(cameraParams);
    }

    /**
     * Ignores a repeat of the current index or one beyond the filter list. Otherwise it moves the
     * selection mark in the shared list, refreshes both rows, swaps the old filter out of the
     * recorder and the new one in, and resets intensity to 0.5. Choosing index 0 hides this
     * effect's bar and hands the seek target to the other effect if that one is not index 0,
     * otherwise to -1.
     */
    @Override
    public void onEffectSelected(int index) {
        if (glitchPanelOpen) {
            if (index == selectedGlitch || index >= glitchFilters.size()) {
                return;
            }
            // While the glitch panel is open, filterItems holds the glitch items, so these indices
            // line up with glitchFilters.
            filterItems.get(selectedGlitch).setSelected(false);
            filterItems.get(index).setSelected(true);
            filterAdapter.notifyItemChanged(index);
            filterAdapter.notifyItemChanged(selectedGlitch);

            recorder.b(currentGlitchFilter);
            selectedGlitch = index;
            currentGlitchFilter = glitchFilters.get(selectedGlitch);
            recorder.a(currentGlitchFilter);
            glitchIntensity = 0.5f;
            currentGlitchFilter.a(glitchIntensity);
            glitchSeekBar.setProgress((int) (glitchIntensity * 100));
            if (index == 0) {
                glitchSeekBar.setVisibility(View.GONE);
                if (selectedColor > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    seekTarget = filterSeekMode;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    seekTarget = -1;
                }
            } else {
                seekTarget = glitchSeekMode;
                glitchSeekBar.setVisibility(View.VISIBLE);

                filterSeekBar.setVisibility(View.GONE);
            }
        } else if (colorPanelOpen) {
            if (index == selectedColor || index >= colorFilters.size()) {
                return;
            }
            filterItems.get(selectedColor).setSelected(false);
            filterItems.get(index).setSelected(true);
            filterAdapter.notifyItemChanged(index);
            filterAdapter.notifyItemChanged(selectedColor);

            // This is the same object as currentColorFilter, taken through the list by the old
            // index before it is replaced.
            recorder.b(colorFilters.get(selectedColor));
            selectedColor = index;
            currentColorFilter = colorFilters.get(selectedColor);
            recorder.a(currentColorFilter);
            filterIntensity = 0.5f;
            currentColorFilter.a(filterIntensity);
            filterSeekBar.setProgress((int) (filterIntensity * 100));
            if (index == 0) {
                filterSeekBar.setVisibility(View.GONE);
                if (selectedGlitch > 0) {
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    seekTarget = glitchSeekMode;
                } else {
                    glitchSeekBar.setVisibility(View.GONE);
                    seekTarget = -1;
                }
            } else {
                seekTarget = filterSeekMode;
                filterSeekBar.setVisibility(View.VISIBLE);
                glitchSeekBar.setVisibility(View.GONE);
            }
        }
    }

    // Keeps the last rotation while the new orientation stays within 50 degrees of it, else snaps to the nearest 90
    private int snapRotation(int orientation, int lastRotation) {
        // lastRotation starts at 0, not unknown, so the hold check runs from the first reading.
        // Last 90 and new 130 differ by 40 and keep 90; new 150 differs by 60 and becomes (150 +
        // 45) / 90 * 90 = 180. The min with 360 - diff handles wraparound: last 0 and new 350
        // differ by 10 and keep 0.
        if (lastRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int diff = Math.abs(orientation - lastRotation);
            diff = Math.min(diff, 360 - diff);
            if (diff < 50) {
                return lastRotation;
            }
        }
        // Rounds to the nearest multiple of 90 and wraps 360 to 0: 315 gives 360 / 90 * 90 = 360,
        // then 0.
        return (orientation + 45) / 90 * 90 % 360;
    }

    private static class GlitchSeekBarListener extends IntensitySeekListener {
        /**
         * Reads currentGlitchFilter at each change, so after onEffectSelected swaps filters the
         * bar drives the new one.
         */
        private final GlitchCameraFragment fragment;

        GlitchSeekBarListener(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        void setIntensity(float intensity) {
            fragment.glitchIntensity = intensity;
            fragment.currentGlitchFilter.a(intensity);
        }
    }

    private static class FilterSeekBarListener extends IntensitySeekListener {
        /**
         * Like the glitch listener, it reads currentColorFilter at each change, so the bar follows
         * the current color selection.
         */
        private final GlitchCameraFragment fragment;

        FilterSeekBarListener(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        void setIntensity(float intensity) {
            fragment.filterIntensity = intensity;
            fragment.currentColorFilter.a(intensity);
        }
    }

    /** While recording, shows the elapsed time in the recording label, once a second. */
    private static class RecordingTimer implements Runnable {
        private final GlitchCameraFragment fragment;

        RecordingTimer(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Stops rescheduling once recording has ended; onRecordFinish also removes any pending
            // post.
            if (!fragment.recordingStarted) {
                return;
            }
            // Post-increment, so the first tick shows 00:00; 75 seconds shows 01:15.
            long seconds = fragment.elapsedTime++;
            fragment.recordLabel.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            fragment.handler.postDelayed(this, 1000);
        }
    }

    /** The writer's start and finish, reported on the main thread. */
    private static class VideoWriterCallback implements k.RecordListener {
        private final GlitchCameraFragment fragment;

        VideoWriterCallback(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRecordStart() {
            fragment.showRecordControls();
            fragment.setKeepScreenOn(true);
            // The counter is reset before the timer is posted, so every recording's label starts
            // at 00:00.
            fragment.elapsedTime = 0;
            fragment.handler.post(fragment.recordingTimer);
        }

        @Override
        public void onRecordFinish() {
            fragment.handler.removeCallbacks(fragment.recordingTimer);
            fragment.showSwitchControls();
            fragment.setKeepScreenOn(false);
            // A stop made by onPause within the 1500 ms window showed no progress dialog.
            if (fragment.resumeRecording) {
                fragment.resumeRecording = false;
            } else {
                fragment.hideProgress();
            }
            // recordingStarted is cleared only here, so the shutter keeps acting as stop until the
            // writer reports its finish.
            fragment.recordingStarted = false;
            // The new video is scanned so other apps can see it, and refreshModeUi reloads the
            // thumbnail from videoPath.
            MediaUtils.scanFiles(fragment.activity, new String[]{fragment.videoPath});
            fragment.refreshModeUi();
        }
    }


}

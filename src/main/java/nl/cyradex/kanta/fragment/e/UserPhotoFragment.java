/*
 * Builds a photo page that hosts a camera fragment and lets the user take a picture, switch
 * cameras, pick from the gallery or take a default avatar. Each route ends in onImageReady, which
 * subclasses implement. Inside a SignUpActivity a picture is cropped straight to the circle shown
 * on screen; elsewhere it opens a PhotoEvaluationFragment, whose answers return through onUseImage
 * and onNewImage. Gallery results come back through handleActivityResult, which the host must
 * call. The camera fragment is always looked up by CAMERA_TAG, so each method that adds one first
 * removes the old one.
 */
package nl.cyradex.kanta.fragment.e;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.SignUpActivity;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.fragment.photo.CameraFragment;
import nl.cyradex.kanta.fragment.photo.PhotoEvaluationFragment;
import nl.cyradex.kanta.fragment.photo.PhotoListener;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.PermissionUtil;
import nl.cyradex.kanta.util.TopMessageBar;
import nl.cyradex.kanta.view.OverlayView;

public abstract class UserPhotoFragment extends SignUpPageFragment implements PhotoListener, PhotoEvaluationFragment.PhotoEvaluationListener {

    public static String USER_PHOTO_TAG = "user.photo.fragment";
    public static final String KEY_CAMERA_FACING = "camera.facing.key";

    public static final int REQUEST_GALLERY_PICK = 1;
    public static final String KEY_PICTURE_TAKEN_CALLBACK = "on.picture.taken.callback.key";
    public static final String KEY_CIRCLE_OVERLAY = "circle.overlay.key";
    private static final String EVAL_PHOTO_TAG = "eval.photo.fragment";
    /**
     * Tag of the single camera child fragment; every camera added here is a SignUpCameraFragment,
     * which the cast in the capture listener relies on.
     */
    private final String CAMERA_TAG = "cam_frag";
    /**
     * Kept from onCreateView for the sign-up crop, whose coordinates come from its current size.
     */
    private View rootView;
    private String logTag = "KANTA " + getClass().getSimpleName();

    private ImageView takePictureIcon;
    SignUpActivity signUpActivity;
    /**
     * Current camera facing; updated on each switch so a camera rebuilt in onNewImage keeps the
     * user's choice.
     */
    private int cameraFacing;
    private boolean circleOverlay;

    /**
     * The listener removes itself before capturing so a second tap cannot start another capture;
     * onNewImage(false), or the sign-up crop in onPhotoReady, puts it back. Without camera
     * permission a tap does nothing.
     */
    private View.OnClickListener takePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                SignUpCameraFragment cf = (SignUpCameraFragment) getFragmentManager().findFragmentByTag(CAMERA_TAG);
                takePictureIcon.setOnClickListener(null);
                cf.takePicture(UserPhotoFragment.this);
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, which subclasses
     * supply by calling this one, as SignUpPhotoFragment does.
     */
    public UserPhotoFragment(boolean circleOverlay, final int cameraFacing) {
        this.circleOverlay = circleOverlay;
        this.cameraFacing = cameraFacing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_userphoto, container, false);
        // Removes any camera left from an earlier view before adding a new one, so CAMERA_TAG
        // finds just the current camera.
        getKantaActivity().removeFragmentByTag(CAMERA_TAG);
        CameraFragment cf = new SignUpCameraFragment(this.cameraFacing);
        // commit only schedules the transaction, so the camera can be found by tag once it has
        // run, not on the next line.
        getFragmentManager().beginTransaction().add(R.id.camera_fragment, cf, CAMERA_TAG).commit();
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // The bottom margin equals the navigation bar height because onResume lets the layout
        // extend under the navigation bar; without it the button could sit beneath the bar.
        final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.take_picture_button).getLayoutParams();
        relativeLayoutParams.setMargins(0, 0, 0, BitmapUtil.getNavigationBarHeight(view.getContext()));
        view.findViewById(R.id.take_picture_button).setLayoutParams(relativeLayoutParams);

        super.onViewCreated(view, savedInstanceState);

        takePictureIcon = (ImageView) view.findViewById(R.id.take_picture_icon);
        takePictureIcon.setOnClickListener(takePictureClickListener);

        view.findViewById(R.id.switch_camera_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraFragment cameraFragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
                // The camera returns the facing it switched to, which is kept for later rebuilds.
                cameraFacing = cameraFragment.switchCameraFrontBack();
            }
        });

        view.findViewById(R.id.gallery_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a SignUpActivity host gets this fragment as its result listener before the
                // picker opens; REQUEST_GALLERY_PICK lets handleActivityResult recognise the
                // answer.
                if ( UserPhotoFragment.this.getActivity() instanceof SignUpActivity ) {
                    ((SignUpActivity) UserPhotoFragment.this.getActivity()).setResultListener(UserPhotoFragment.this);
                }
                BitmapUtil.openImagePicker(UserPhotoFragment.this.getActivity(), REQUEST_GALLERY_PICK);
            }
        });

        // Channel screens hide the default avatar choice; elsewhere it hands the avatar straight
        // to onImageReady, with no evaluation step.
        if (getActivity() instanceof ChannelActivity) {
            view.findViewById(R.id.avatar_text).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.avatar_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageReady(BitmapUtil.getDefaultAvatar());
                }
            });
        }

        // The overlay is inserted at child index 1, so it draws above the first child of the root
        // and below the rest; the cast requires the layout root to be a RelativeLayout.
        if (this.circleOverlay) {
            int overlayColor = getActivity().getResources().getColor(R.color.dark_gray_60);
            OverlayView overlay = new OverlayView(getActivity(), overlayColor);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((RelativeLayout) view).addView(overlay, 1, layoutParams);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if ( activity instanceof SignUpActivity ) {
            signUpActivity = (SignUpActivity) activity;
        }
    }

    @Override
    public void onUseImage(Bitmap alteredBitmap) {
        getKantaActivity().removeFragmentByTag(CAMERA_TAG);
        getKantaActivity().removeFragmentByTag(EVAL_PHOTO_TAG);

        onImageReady(alteredBitmap);
    }

    @Override
    public void onNewImage(boolean openGallery) {
        getKantaActivity().removeFragmentByTag(EVAL_PHOTO_TAG);
        // For a retake the camera is replaced by a fresh one with the stored facing, and the
        // capture listener is restored; for the gallery only the evaluation is closed and the
        // picker opens again, leaving the camera in place.
        if (!openGallery) {
            getKantaActivity().removeFragmentByTag(CAMERA_TAG);
            CameraFragment cf = new SignUpCameraFragment(this.cameraFacing);
            getFragmentManager().beginTransaction().add(R.id.camera_fragment, cf, CAMERA_TAG).commit();
            getFragmentManager().beginTransaction().show(getFragmentManager().findFragmentByTag(CAMERA_TAG)).commit();
            takePictureIcon.setOnClickListener(takePictureClickListener);
        } else {
            BitmapUtil.openImagePicker(this.getActivity(), REQUEST_GALLERY_PICK);
        }
    }

    public abstract void onImageReady(Bitmap photo);

    @Override
    public void onPhotoReady(Bitmap photo) {
        Log.d(logTag, "Photo is taken :: UserPhotoLayoutFragment::pictureTaken");
        CameraFragment cf = (CameraFragment) getFragmentManager().findFragmentByTag(CAMERA_TAG);
        if (!(getActivity() instanceof SignUpActivity)) {
            getKantaActivity().removeFragmentByTag(EVAL_PHOTO_TAG);
            // The evaluation page receives the photo together with the camera's orientation; its
            // answer returns through onUseImage or onNewImage.
            PhotoEvaluationFragment photoEvaluationFragment = PhotoEvaluationFragment.newInstance(photo, circleOverlay, false, cf.getOrientation(), false);
            photo.recycle();
            photoEvaluationFragment.setListener(this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.userphoto_layout, photoEvaluationFragment, EVAL_PHOTO_TAG);
            transaction.show(photoEvaluationFragment);
            transaction.commit();
        } else {
            // The photo is stretched to the root view's size so photo pixels match view pixels,
            // then a centred square of side twice the radius is cut. With a 1080 by 1920 view and
            // radius 300: left 240, top 660, a 600 by 600 crop. The view must be at least that
            // wide and tall, or createBitmap throws.
            int circleRadius = Math.round(getResources().getDimension(R.dimen.overlay_circle_radius));
            int left = rootView.getWidth() / 2 - circleRadius;
            int top = rootView.getHeight() / 2 - circleRadius;
            Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, rootView.getWidth(), rootView.getHeight(), false);
            Bitmap croppedPhoto = Bitmap.createBitmap(scaledPhoto, left, top, circleRadius * 2, circleRadius * 2);
            // Taking the picture stopped the preview; it is started again for the next one.
            cf.startPreview();
            takePictureIcon.setOnClickListener(takePictureClickListener);
            onImageReady(croppedPhoto);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fullscreen, immersive layout that draws under the navigation bar; onDetach drops every
        // flag but LAYOUT_STABLE.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Checked on each resume, so a permission granted while paused clears the notice; the text
        // view is looked up in the activity, not in this fragment's view.
        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            String text = getResources().getString(R.string.permissions_camera_information);
            ((TextView) getActivity().findViewById(R.id.change_picture_camera_permission)).setText(text);
        } else {
            ((TextView) getActivity().findViewById(R.id.change_picture_camera_permission)).setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant clears the notice; after a denial the text set in onResume stays.
        boolean hasPermission = PermissionUtil.isPermissionGranted(requestCode, grantResults);
        if (hasPermission) {
            ((TextView) getActivity().findViewById(R.id.change_picture_camera_permission)).setText("");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Acts only on a gallery answer that carries a URI. The file is decoded by BitmapUtil with the
     * smaller screen dimension as target; if it is an image, any open evaluation is replaced by
     * one with it, otherwise a message bar says only image files work. The bitmap is recycled and
     * the descriptor closed on both branches.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY_PICK && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                AssetFileDescriptor descriptor = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                if (descriptor != null) {
                    Bitmap bitmap = BitmapUtil.decodeSampledFile(descriptor.getFileDescriptor(), BitmapUtil.getMinScreenDimension(getActivity()));
                    if (BitmapUtil.canDecodeFile(descriptor.getFileDescriptor())) {
                        getKantaActivity().removeFragmentByTag(EVAL_PHOTO_TAG);
                        // Gallery images get circleOverlay for both flag arguments and a rotation
                        // of 0, unlike the camera path, which passes false and the camera
                        // orientation.
                        PhotoEvaluationFragment photoEvaluationFragment = PhotoEvaluationFragment.newInstance(bitmap, circleOverlay, circleOverlay, 0f, true);
                        photoEvaluationFragment.setListener(this);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.userphoto_layout, photoEvaluationFragment, EVAL_PHOTO_TAG);
                        transaction.show(photoEvaluationFragment);
                        transaction.commit();
                    } else {
                        TopMessageBar bar = new TopMessageBar(getActivity());
                        bar.showWithDuration(getResources().getString(R.string.image_file_only), 3);
                    }
                    if (bitmap != null)
                        bitmap.recycle();
                    descriptor.close();
                }

            } catch (IOException i) {
                // An unreadable URI is only logged; the user sees no message.
                ErrorLogger.logError(logTag, "Image not found after gallery pick", i);
            }
        }
    }
}

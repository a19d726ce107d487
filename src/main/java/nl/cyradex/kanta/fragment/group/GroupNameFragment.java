/*
 * Collects the group subject and an optional group image. A text watcher limits the subject to 25
 * characters by restoring the last text that fit, updates a remaining-characters counter, and
 * cross-fades a placeholder with the subject's first letter. Enter or D-pad center asks the host
 * activity to advance. Tapping the image lays a photo page over the whole content area and hides
 * the action bar. The photo page reports back through its target fragment, sets the image and
 * removes itself.
 */
package nl.cyradex.kanta.fragment.group;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.fragment.e.UserPhotoFragment;
import nl.cyradex.kanta.fragment.photo.CameraFragment;

public class GroupNameFragment extends BaseKantaFragment {

    private ImageView groupImage;
    private EditText subjectEdit;
    private TextView placeholderText,imageLetterText,characterCounter;

    /**
     * The most recently created photo page, replaced on every image tap, so activity results can
     * be forwarded to it.
     */
    private UserPhotoFragment imageDialog;

    /**
     * Starts as the green background drawable and is replaced by the chosen photo's drawable.
     */
    private Drawable defaultImage;

    /**
     * Set in beforeTextChanged and read in afterTextChanged of the same edit.
     */
    private boolean tooLong;
    /**
     * The last text of at most maxLength characters seen before an edit, restored when an edit
     * would go over the limit.
     */
    private String lastValidText;
    private final int maxLength = 25;
    /**
     * Length after the previous accepted edit, used to detect the change from empty to non-empty.
     */
    int lastLength = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_group_name, container, false);

        groupImage = (ImageView)v.findViewById(R.id.group_image);
        subjectEdit = (EditText)v.findViewById(R.id.text_group_subject);
        placeholderText = (TextView)v.findViewById(R.id.placeholder_text_group_image);
        imageLetterText = (TextView)v.findViewById(R.id.new_group_image_text);

        characterCounter = (TextView)v.findViewById(R.id.characterCounter);

        // Focus goes to the subject field so typing can start right away.
        subjectEdit.requestFocus();

        defaultImage = getResources().getDrawable(R.drawable.contacten_greenbackground);
        // The click handler is attached only if the layout contains the image view.
        if (groupImage != null) {
            groupImage.setOnClickListener(createImageClickListener());
        }

        subjectEdit.addTextChangedListener(createTextWatcher());
        subjectEdit.setOnKeyListener(createKeyListener());

        return v;
    }

    private View.OnClickListener createImageClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog(createImageDialog());
            }
        };
    }

    /**
     * Create a UserPhotoFragment that sets the returned image on the group
     *
     * @return UserPhotoFragment
     */
    private UserPhotoFragment createImageDialog() {
        // A new photo page is built on every tap.
        imageDialog = new GroupPhotoFragment();
        // The photo page hands its image back to this step.
        imageDialog.setTargetFragment(this, 0);
        return imageDialog;
    }

    /**
     * Show the dialog to take or select a photo
     *
     * @param dialog The dialog
     */
    private void showImageDialog(UserPhotoFragment dialog) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Added over android.R.id.content so it covers the activity's whole content, under the tag
        // that hideImageDialog looks up to remove it.
        ft.add(android.R.id.content, dialog, UserPhotoFragment.USER_PHOTO_TAG);
        ft.show(dialog);
        ft.commit();

        // The action bar stays hidden while the photo page is shown and comes back in
        // hideImageDialog.
        if (((KantaBaseActivity) getActivity()).getSupportActionBar() != null)
            ((KantaBaseActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Remove the photo dialog from the screen with a fragment transaction
     */
    private void hideImageDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(getFragmentManager().findFragmentByTag(UserPhotoFragment.USER_PHOTO_TAG));
        ft.commit();

        if (((KantaBaseActivity) getActivity()).getSupportActionBar() != null)
            ((KantaBaseActivity) getActivity()).getSupportActionBar().show();
    }


    private View.OnKeyListener createKeyListener(){
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press advances once and not again on key up.
                // Returning true keeps the edit text from also handling the key. The cast requires
                // the group creation activity as host.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            ((CreateGroupConversationActivity)getActivity()).doAdvance(null);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
    }

    private TextWatcher createTextWatcher(){
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Example: with 24 characters, pasting 3 new ones gives after 3 and count 0, so 3
                // + 24 = 27 > 25 sets tooLong. The 24-character text is kept as lastValidText.
                if(s.length() <= maxLength) {
                    lastValidText = s.toString();
                }
                tooLong = (after - count) + s.length() > maxLength;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if(tooLong) {
                    // setText runs the watcher again. On that nested pass the 27-character text is
                    // not saved, and (24 - 27) + 27 = 24 clears tooLong, so the nested
                    // afterTextChanged updates the counter. The cursor is then placed at the end.
                    subjectEdit.setText(lastValidText);
                    subjectEdit.setSelection(lastValidText.length());
                }else {
                    // Shows the characters left, for example 10 typed gives 15.
                    characterCounter.setText(Integer.toString(maxLength - s.length()));
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(200);
                    fadeIn.setFillAfter(true);
                    fadeIn.setFillEnabled(true);

                    Animation fadeOut = new AlphaAnimation(1,0);
                    fadeOut.setDuration(200);
                    // The start offset is on fadeIn, so it begins after the 200 ms fade-out.
                    fadeIn.setStartOffset(200);
                    fadeOut.setFillEnabled(true);
                    fadeOut.setFillAfter(true);

                    if(s.length() > 0) {
                        // The image shows the first character, upper-cased.
                        imageLetterText.setText(String.valueOf(s.charAt(0)).toUpperCase());

                        // The swap plays only on the change from empty to non-empty, so typing
                        // more letters does not replay it.
                        if (lastLength == 0){
                            placeholderText.startAnimation(fadeOut);
                            imageLetterText.startAnimation(fadeIn);
                        }
                    }
                    else{
                        // Runs on every accepted edit that leaves the field empty.
                        imageLetterText.startAnimation(fadeOut);
                        placeholderText.startAnimation(fadeIn);
                    }
                    lastLength = s.length();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Forwarded only if the photo page was opened at least once.
        if (imageDialog != null) {
            imageDialog.handleActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    /**
     * @return The subject for the group
     */
    public String getSubject() {
        // Returns null before the view exists; the host activity treats null differently from an
        // empty string.
        return (subjectEdit == null) ? null : subjectEdit.getText().toString();
    }

    /**
     * After a photo is chosen, this returns the photo's drawable.
     */
    public Drawable getDefaultImage() { return defaultImage; }

    public void showEmptySubjectWarning() {
        // The toast appears only once the view has been created.
        if (subjectEdit != null)
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.enter_subject), Toast.LENGTH_SHORT).show();
    }

    /**
     * The photo page of the group image. A named public static class: the framework's
     * FragmentManager refuses anonymous fragments.
     */
    public static class GroupPhotoFragment extends UserPhotoFragment {

        public GroupPhotoFragment() {
            // Passes true and the front-camera constant to the base photo page.
            super(true, CameraFragment.CAMERA_FRONT);
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            // The target was set in createImageDialog. As a nested class, this page writes
            // directly into the name page's private fields.
            GroupNameFragment nameFragment = (GroupNameFragment) getTargetFragment();
            // Set this image on the user icon
            nameFragment.groupImage.setImageBitmap(bitmap);
            // Kept in sync so getDefaultImage returns the chosen photo.
            nameFragment.defaultImage = nameFragment.groupImage.getDrawable();
            // And hide the photo taking dialog
            nameFragment.hideImageDialog();
        }
    }
}

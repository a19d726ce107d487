/*
 * Runs the first sign-up page: collects a first and a family name, requires at least one of them,
 * stores both on the SignUpActivity and advances the pager. Because the adapter makes it the
 * pager's page-change listener, it also reacts to every page switch: on its own page it refocuses
 * the first-name field and shows the keyboard, and it toggles the action bar.
 */
package nl.cyradex.kanta.fragment.e;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import nl.cyradex.kanta.R;

public class UsernameFragment extends SignUpPageFragment implements ViewPager.OnPageChangeListener {

    /**
     * Indices of the first two pages; SignUpPagerAdapter uses them as case labels.
     */
    public static final int PAGE_INDEX_FIRST = 0;
    public static final int PAGE_INDEX_SECOND = 1;

    private EditText firstNameField;
    private EditText familyNameField;
    private Button nextButton;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username, container, false);

        firstNameField = findViewIn(R.id.text_signup_first_name, view);
        familyNameField = findViewIn(R.id.text_signup_family_name, view);
        nextButton = findViewIn(R.id.button_signup_name_next, view);

        firstNameField.requestFocus();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The family name is stored here, and the first name goes to setFirstName.
                if (validateNames()) {
                    // Values are stored untrimmed although validation trims them, so a first name
                    // of only spaces passes when the family name has text, and it is stored as
                    // spaces.
                    getSignUpActivity().setFamilyName(familyNameField.getText().toString());
                    getSignUpActivity().setFirstName(firstNameField.getText().toString());
                    nextPage();
                }
            }
        });
        return view;
    }

    @Override
    protected void nextPage() {
        // The keyboard is hidden before switching, so it does not stay open over the photo page.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
        }
        super.nextPage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Runs for every page switch, even while this page is off screen, because the adapter
        // registers this fragment through setOnPageChangeListener.
        if (position == PAGE_INDEX_FIRST) {
            firstNameField.requestFocus();
            // The keyboard request is posted 200 ms later, after focus has been requested, rather
            // than made at once.
            firstNameField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(firstNameField, 0);
                    }
                }
            }, 200);
        }
        // Hides the action bar on the photo page and shows it on every other page; skipped when there is no
        // support action bar.
        if (getSignUpActivity().getSupportActionBar() != null) {
            if (position == PAGE_INDEX_SECOND) {
                getSignUpActivity().getSupportActionBar().hide();
            } else {
                getSignUpActivity().getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    private boolean validateNames() {
        boolean valid = true;
        String firstName = firstNameField.getText().toString().trim();
        String familyName = familyNameField.getText().toString().trim();
        // Invalid only when both trimmed names are empty; the message goes through
        // showLoadingMessage with true, and the page does not advance.
        if (firstName.equals("") && familyName.equals("")) {
            valid = false;
            String msg = getResources().getString(R.string.required_first_or_family_name);
            getKantaActivity().showLoadingMessage(msg, true);
        }

        return valid;
    }
}

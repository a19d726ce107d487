/*
 * Shows the last sign-up page: the photo and full name held by the SignUpActivity, and a button
 * that asks the activity to register the user. The views are filled when the view is built and
 * again each time the page becomes visible, so values entered on earlier pages appear even if the
 * pager created this page in advance.
 */
package nl.cyradex.kanta.fragment.e;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cyradex.kanta.R;

public class ConfirmFragment extends SignUpPageFragment {

    /**
     * Position of this page in SignUpPagerAdapter, after the pages at 0 and 1.
     */
    public static final int PAGE_INDEX_CONFIRM = 2;

    private ImageView photoView;
    private TextView nameLabel;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);

        photoView = findViewIn(R.id.photo, view);
        photoView.setPadding(10, 0, 10, 0);

        nameLabel = findViewIn(R.id.naam_label, view);
        Button button = findViewIn(R.id.button_signup_done, view);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getSignUpActivity().registerUser();
            }
        });

        updateViews();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, while photoView is still null, and updateViews
        // needs the views to exist.
        if (isVisibleToUser && photoView != null) {
            updateViews();
        }
    }

    private void updateViews() {
        photoView.setImageBitmap(getSignUpActivity().getPhoto());
        nameLabel.setText(getSignUpActivity().getFirstName() + " " + getSignUpActivity().getFamilyName());
    }
}

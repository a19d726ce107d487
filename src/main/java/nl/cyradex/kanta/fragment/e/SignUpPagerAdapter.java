/*
 * Supplies the three sign-up pages to the pager: names at 0, photo at 1, confirmation at 2. Each
 * created page gets the pager so it can advance itself. The names page is also made the pager's
 * page-change listener, so it reacts to every page switch.
 */
package nl.cyradex.kanta.fragment.e;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import nl.cyradex.kanta.fragment.photo.CameraFragment;
import nl.cyradex.kanta.view.SignUpViewPager;

public class SignUpPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 3;
    private SignUpViewPager viewPager;

    public SignUpPagerAdapter(final FragmentManager fragmentManager, SignUpViewPager viewPager) {
        super(fragmentManager);
        this.viewPager = viewPager;
    }

    /**
     * FragmentPagerAdapter calls this only when the page is not already in the FragmentManager, so
     * the listener is registered when the names page is first created.
     */
    @Override
    public Fragment getItem(int position) {

        SignUpPageFragment fragment;
        switch (position) {
        case UsernameFragment.PAGE_INDEX_FIRST:
            fragment = new UsernameFragment();
            viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) fragment);
            break;
        case UsernameFragment.PAGE_INDEX_SECOND:
            fragment = new SignUpPhotoFragment();
            break;
        case ConfirmFragment.PAGE_INDEX_CONFIRM:
            fragment = new ConfirmFragment();
            break;
        default:
            throw new IllegalStateException("No fragment for position: " + position);
        }

        fragment.setViewPager(viewPager);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem, or the pager asks for a position that throws.
        return PAGE_COUNT;
    }

    /**
     * The photo page. A named public static class: the framework's FragmentManager refuses
     * anonymous fragments.
     */
    public static class SignUpPhotoFragment extends UserPhotoFragment {

        /**
         * Round overlay and front camera; this no-argument form lets the framework recreate the
         * page.
         */
        public SignUpPhotoFragment() {
            super(true, CameraFragment.CAMERA_FRONT);
        }

        @Override
        public void onImageReady(Bitmap photo) {
            // The photo is stored on the activity first, so ConfirmFragment finds it when it
            // refreshes on becoming visible.
            getSignUpActivity().setPhoto(photo);
            nextPage();
        }
    }
}

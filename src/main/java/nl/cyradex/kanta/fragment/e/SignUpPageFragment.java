/*
 * Base for the sign-up pages: gives each page its pager, so it can advance one page, and the
 * hosting SignUpActivity.
 */
package nl.cyradex.kanta.fragment.e;

import nl.cyradex.kanta.activity.SignUpActivity;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.view.KantaViewPager;

public class SignUpPageFragment extends BaseKantaFragment {

    private KantaViewPager viewPager;

    /**
     * setViewPager must have been called first; moves to the next index with smooth scrolling.
     */
    protected void nextPage() {
        final int nextPageIndex = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(nextPageIndex, true);
    }

    public void setViewPager(KantaViewPager viewPager) {
        this.viewPager = viewPager;
    }

    protected SignUpActivity getSignUpActivity() {
        return (SignUpActivity) super.getActivity();
    }
}

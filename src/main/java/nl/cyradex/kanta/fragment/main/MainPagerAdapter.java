/*
 * Supplies the four pages of the main ViewPager: getItem builds a fresh fragment for a position
 * when the FragmentManager holds none, and instantiateItem records each page's fragment tag in a
 * static field of that page's class. Positions outside 0 to 3 throw a RuntimeException in both
 * methods, and getCount returning PAGE_COUNT keeps the pager from asking for them.
 */
package nl.cyradex.kanta.fragment.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import nl.cyradex.kanta.fragment.BaseKantaFragment;

/**
 * Positions 0 to 3 map to the same fragment classes in getItem and instantiateItem, so PAGE_COUNT and both
 * switches must change together.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private final static int PAGE_COUNT = 4;

	private final Context context;

	public MainPagerAdapter(final FragmentManager fm, final Context pContext) {
		super(fm);
		this.context = pContext;
	}

	@Override
	public Fragment getItem(final int pPosition) {
		BaseKantaFragment fragment = null;
		switch (pPosition) {
			case 0:
				fragment = new ChannelsFragment();
				break;
			case 1:
				fragment = new ContactsFragment_();
				break;
			case 2:
				fragment = new ConnectFragment();
				break;
			case 3:
				fragment = new AboutFragment();
				break;
			default:
				throw new RuntimeException("No fragment for position: " + pPosition);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		Fragment createdFragment = null;
		// The superclass returns the fragment the FragmentManager already holds for this position,
		// or adds the one getItem creates, so the tag read below is the one the live page is
		// stored under.
		createdFragment = (Fragment)super.instantiateItem(container, position);
		switch (position) {
			case 0:
				ChannelsFragment.sCurrentTitle = createdFragment.getTag();
				break;
			case 1:
				ContactsFragment.sCurrentTitle = createdFragment.getTag();
				break;
			case 2:
				ConnectFragment.sCurrentTitle = createdFragment.getTag();
				break;
			case 3:
				AboutFragment.sCurrentTitle = createdFragment.getTag();
				break;
			default:
				throw new RuntimeException("No fragment for position: " + position);
		}
		return createdFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

}

package nl.cyradex.kanta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.fragment.main.AboutFragment;
import nl.cyradex.kanta.fragment.main.ChannelsFragment;
import nl.cyradex.kanta.fragment.main.ConnectFragment;
import nl.cyradex.kanta.fragment.main.ContactsFragment;
import nl.cyradex.kanta.fragment.main.MainPagerAdapter;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.util.ParticipantCleaner;
import nl.cyradex.kanta.util.ResetContactsHandler;
import nl.cyradex.kanta.view.KantaViewPager;
import nl.cyradex.kanta.view.listeners.ParticipantViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The launcher. Without a registered user it hands over to SignUpActivity; otherwise it shows the
 * four tabs of MainPagerAdapter: conversations, contacts, connect and about.
 */
@EActivity
public class MainActivity extends KantaBaseActivity implements ContactsFragment.ContactsCallbacks {

	/**
	 * Taps on the About tab's version line that reset the contacts; AboutFragment.sClickCount
	 * counts them and starts again whenever the tab is shown or hidden.
	 */
	private static final int RESET_CONTACTS_CLICKS = 7;
	private static final int[] TAB_TITLES = {R.string.title_section1, R.string.title_section2, R.string.title_section3, R.string.title_section4};

	@ViewById(R.id.pager)
	KantaViewPager pager;

	@ViewById(R.id.tabs)
	TabLayout tabs;

	@Bean
	ParticipantCleaner participantCleaner;

	@Bean
	ResetContactsHandler resetHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ParticipantManager.getInstance().getCurrentUser() == null) {
			startActivity(new Intent(this, SignUpActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
	}

	@AfterViews
	void setupPager() {
		pager.setAdapter(new MainPagerAdapter(getFragmentManager(), this));
		// The pages keep their views: ConnectFragment adds its code and scanner pages to the activity's
		// fragment manager each time its view is made.
		pager.setOffscreenPageLimit(TAB_TITLES.length - 1);
		for (int title : TAB_TITLES) {
			tabs.addTab(tabs.newTab().setText(title));
		}
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
		tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onConnectionChanged(application.isConnected());
			}
		});
		selectTab(getIntent());
		onConnectionChanged(application.isConnected());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	/**
	 * ProfileActivity's Up asks for the contacts tab with "intent.tab.key".
	 */
	private void selectTab(Intent intent) {
		pager.setCurrentItem(intent.getIntExtra("intent.tab.key", ChannelsFragment.DEFAULT_TAB), false);
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		updateTitle(connected, getString(TAB_TITLES[pager.getCurrentItem()]));
	}

	/**
	 * The current page may use Back itself (clearing a selection, closing the search); only when
	 * it does not does Back leave the app.
	 */
	@Override
	public void onBackPressed() {
		if (!getCurrentPage().isBackAllowed()) {
			super.onBackPressed();
		}
	}

	private BaseKantaFragment getCurrentPage() {
		String[] tags = {ChannelsFragment.sCurrentTitle, ContactsFragment.sCurrentTitle, ConnectFragment.sCurrentTitle, AboutFragment.sCurrentTitle};
		return (BaseKantaFragment) getFragmentManager().findFragmentByTag(tags[pager.getCurrentItem()]);
	}

	/**
	 * Click handler of the About tab's version line. Enough taps remove the contacts that no
	 * visible conversation needs: the connect service is stopped while ParticipantCleaner works,
	 * and ResetContactsHandler restarts it and clears the About tab's overlay when it is done.
	 */
	public void onVersionClick(View view) {
		AboutFragment.sClickCount++;
		if (AboutFragment.sClickCount == RESET_CONTACTS_CLICKS) {
			BaseKantaFragment about = (BaseKantaFragment) getFragmentManager().findFragmentByTag(AboutFragment.sCurrentTitle);
			about.showContent("Contacten opschonen");
			resetHandler.setActivity(this);
			application.stopConnectService();
			participantCleaner.cleanParticipants();
		}
	}

	@Override
	public void onParticipantBound(Participant participant, ParticipantViewHolder holder) {
		openProfile(participant);
	}

	@Override
	public void onParticipantDeleted(Participant participant) {
		openProfile(participant);
	}

	private void openProfile(Participant participant) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra(ProfileActivity.PARTICIPANT_KEY, participant);
		startActivity(intent);
	}

	@Override
	public void setSearching(boolean searching) {
	}

	/**
	 * The Connect tab is here, so the contacts' empty state may point to it.
	 */
	@Override
	public boolean isScanCodeVisible() {
		return true;
	}

	@Override
	public boolean isSwipeAllowed() {
		return true;
	}
}

/*
 * Hosts two child fragments in one container, a QR scanner and a QR code display, and switches
 * between them with two tab-like buttons. Both children are created once in onCreate and added
 * together in onCreateView. After that they are toggled with hide and show so that only one is
 * visible, and currentFragment tracks which. The QR display is the initial state and is restored
 * on pause, including the button styling. This tab's visibility is pushed to the static
 * ConnectHandlerImpl.scanning flag and, when the scanner is current, to the scanner's hidden
 * state.
 */
package nl.cyradex.kanta.fragment.main;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.connect.ConnectHandlerImpl;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.fragment.qrcode.QrCodeFragment;
import nl.cyradex.kanta.fragment.qrcode.ScanQrFragment;
import nl.cyradex.kanta.util.PermissionUtil;

public class ConnectFragment
    extends BaseKantaFragment
{

    public static String sCurrentTitle;
    public static final int DEFAULT_TAB = 2;
    private QrCodeFragment qrShowFragment;
    /**
     * The child currently shown; showFragment compares against it to skip redundant transactions.
     */
    private Fragment currentFragment;
    private ScanQrFragment scanFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanFragment = new ScanQrFragment();
        qrShowFragment = new QrCodeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_connect, container, false);

        //events
        View scanButton = findViewIn(R.id.button_scan_qr, view);
        scanButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View button) {
                // Marks the scan button as selected: it gets the tab background and white text,
                // while the code tab loses its background and gets main-colour text.
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_right));
                ((TextView) findViewIn(R.id.text_kanta_camera, view)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) findViewIn(R.id.text_kanta_code, view)).setTextColor(getResources().getColor(R.color.main_color_kanta));

                findViewIn(R.id.button_show_qr, view).setBackgroundDrawable(null);
                showFragment(scanFragment);

                // Without camera permission the scanner is still shown, and a permission request
                // is started.
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                    scanFragment.hasCameraPermission = true;
                    PermissionUtil.requestPermission(getActivity(), Manifest.permission.CAMERA);
                }
            }

        });

        View showButton = findViewIn(R.id.button_show_qr, view);
        showButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View button) {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_left));
                ((TextView) findViewIn(R.id.text_kanta_code, view)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) findViewIn(R.id.text_kanta_camera, view)).setTextColor(getResources().getColor(R.color.main_color_kanta));

                findViewIn(R.id.button_scan_qr, view).setBackgroundDrawable(null);
                showFragment(qrShowFragment);
            }

        });

        // Both children go into the same container in one transaction; showFragment then hides
        // whichever one is not current.
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.add(R.id.connect_contentFragment, scanFragment);
        transaction.add(R.id.connect_contentFragment, qrShowFragment);
        transaction.commit();

        // Setting currentFragment to the scanner first makes the next call hide the scanner and
        // show the QR code, so the QR display is the starting state.
        currentFragment = scanFragment;
        showFragment(qrShowFragment);

        return view;
    }

    public void showFragment(Fragment fragment) {
        // Calling with the fragment already shown does nothing, so the title is not updated
        // either.
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            // While this tab is shown, the title follows the fragment being shown: scan_kanta_code
            // for ScanQrFragment, title_section3 otherwise.
            String title = fragment instanceof ScanQrFragment ? getString(R.string.scan_kanta_code) : getString(R.string.title_section3);
            // The title changes only while this tab is the one the user sees, so a background tab
            // does not overwrite another tab's title.
            if (getUserVisibleHint())
                getKantaActivity().updateTitle(getKantaActivity().getKantaApplication().isConnected(), title);

            transaction.show(fragment);

            transaction.commit();
            currentFragment = fragment;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The scanner is told about the visibility change only when it is the current child;
        // otherwise its hidden state stays as the transactions left it.
        if (scanFragment != null && currentFragment instanceof ScanQrFragment) {
            scanFragment.onHiddenChanged(!isVisibleToUser);
        }
        // The static flag mirrors this tab's visibility for code outside this fragment.
        ConnectHandlerImpl.scanning = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Views are looked up through the activity, and the QR tab styling is restored so the
        // buttons match the QR fragment shown next.
        getActivity().findViewById(R.id.button_show_qr).setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_left));
        getActivity().findViewById(R.id.button_scan_qr).setBackgroundDrawable(null);
        ((TextView) getActivity().findViewById(R.id.text_kanta_code)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) getActivity().findViewById(R.id.text_kanta_camera)).setTextColor(getResources().getColor(R.color.main_color_kanta));

        showFragment(qrShowFragment);
    }

}

/*
 * Lets the user turn PIN protection on or off, change the PIN and choose how often it is asked,
 * with PinLockManager holding the state. onCreate reads the stored state into the switch, its tint
 * and the two option rows, then attaches the switch listener. Turning the switch on starts
 * KantaPinActivity for a result, and only onActivityResult shows the rows or reverts the switch.
 * Turning it off deletes the stored settings at once. The interval dialog writes the chosen delay
 * to PinLockManager straight away, and enforceAppLock maps the stored delay back to a label.
 */
package nl.cyradex.kanta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import nl.cyradex.kanta.util.AnimationFactory;
import nl.cyradex.kanta.view.KantaTextView;

public class PincodeSettingsActivity extends KantaBaseActivity {

    public static final String CHECK_USER_KNOWS_PIN_KEY = "check.user.knows.pin";
    /**
     * Request code that onActivityResult checks to pick out the PIN screen's result.
     */
    private final static int PIN_REQUEST_CODE = 11;

    private KantaTextView askPinTextView;
    private RelativeLayout askPinView;
    private RelativeLayout changePinView;
    private Switch pincodeToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode_settings);
        updateTitle(application.isConnected(), "Pincode beveiliging");

        askPinView = (RelativeLayout) findViewById(R.id.ask_pin_view);
        changePinView = (RelativeLayout) findViewById(R.id.change_pin_view);
        pincodeToggle = (Switch) findViewById(R.id.pincode_toggle_switch);
        askPinTextView = (KantaTextView) findViewById(R.id.ask_pin_textview);

        boolean pinEnabled = PinLockManager.getInstance().isPinEnabled();
        pincodeToggle.setChecked(pinEnabled);
        updateSwitchTint(pinEnabled);

        // Both rows show only while a PIN is enabled.
        askPinView.setVisibility(pinEnabled ? View.VISIBLE : View.GONE);
        changePinView.setVisibility(pinEnabled ? View.VISIBLE : View.GONE);
        enforceAppLock();

        // The listener is attached only after the initial setChecked, so restoring the stored
        // state neither opens the PIN screen nor deletes settings.
        pincodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handlePincodeToggle(isChecked);
            }
        });
    }

    /**
     * Turning the switch on enables nothing yet: it opens the PIN screen, and the rows appear only
     * when onActivityResult reports success. Turning it off deletes only when a PIN is enabled, so
     * a second call, such as the one from onActivityResult, deletes nothing.
     */
    private void handlePincodeToggle(boolean newValue) {
        if (newValue) {
            openChangePincode(null);
        } else {
            if (PinLockManager.getInstance().isPinEnabled()) {
                PinLockManager.getInstance().deletePinSettings();
            }
            setPinSectionVisible(false);
            updateSwitchTint(false);
        }
    }

    /**
     * Shows the label of the interval whose millisecond value equals the stored delay. For
     * example, a stored 1800000 matches OM_DE_DERTIG_MINUTEN. With no PIN enabled, or a value that
     * matches no constant, the text view keeps what it already shows.
     */
    private void enforceAppLock() {

        if (PinLockManager.getInstance().isPinEnabled()) {
            int currentInterval = PinLockManager.getInstance().getAskPinDelay();
            for (PIN_ASKED_INTERVALS interval : PIN_ASKED_INTERVALS.values()) {
                if (interval.getIntervalMillis() == currentInterval) {
                    askPinTextView.setText(interval.getLabel());
                    break;
                }
            }
        }
    }

    /**
     * Shows a list of intervals at the bottom of the screen. The array order fixes the index that
     * reaches the listener: 0 is 24 hours, 4 is direct and 5 is the cancel entry. Reordering the
     * array means reordering the cases too. Picking an interval updates the label and stores the
     * delay immediately.
     */
    public void openPincodeAskedInterval(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String cancel = getResources().getString(R.string.cancel);

        String[] types = new String[] {
                PIN_ASKED_INTERVALS.OM_DE_VIERENTWINTIG_UUR.getLabel(),
                PIN_ASKED_INTERVALS.OM_HET_UUR.getLabel(),
                PIN_ASKED_INTERVALS.OM_DE_DERTIG_MINUTEN.getLabel(),
                PIN_ASKED_INTERVALS.OM_DE_TIEN_MINUTEN.getLabel(),
                PIN_ASKED_INTERVALS.DIRECT.getLabel(),
                cancel
        };

        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0: // OM DE VIERENTWINTIG UUR
                        askPinTextView.setText(PIN_ASKED_INTERVALS.OM_DE_VIERENTWINTIG_UUR.getLabel());
                        PinLockManager.getInstance().setAskPinDelay(PIN_ASKED_INTERVALS.OM_DE_VIERENTWINTIG_UUR.getIntervalMillis());
                        dialogInterface.dismiss();
                        break;
                    case 1: // OM HET UUR
                        askPinTextView.setText(PIN_ASKED_INTERVALS.OM_HET_UUR.getLabel());
                        PinLockManager.getInstance().setAskPinDelay(PIN_ASKED_INTERVALS.OM_HET_UUR.getIntervalMillis());
                        dialogInterface.dismiss();
                        break;
                    case 2: // OM DE DERTIG MINUTEN
                        askPinTextView.setText(PIN_ASKED_INTERVALS.OM_DE_DERTIG_MINUTEN.getLabel());
                        PinLockManager.getInstance().setAskPinDelay(PIN_ASKED_INTERVALS.OM_DE_DERTIG_MINUTEN.getIntervalMillis());
                        dialogInterface.dismiss();
                        break;
                    case 3: // OM DE TIEN MINUTEN
                        askPinTextView.setText(PIN_ASKED_INTERVALS.OM_DE_TIEN_MINUTEN.getLabel());
                        PinLockManager.getInstance().setAskPinDelay(PIN_ASKED_INTERVALS.OM_DE_TIEN_MINUTEN.getIntervalMillis());
                        dialogInterface.dismiss();
                        break;
                    case 4: // DIRECT
                        askPinTextView.setText(PIN_ASKED_INTERVALS.DIRECT.getLabel());
                        PinLockManager.getInstance().setAskPinDelay(PIN_ASKED_INTERVALS.DIRECT.getIntervalMillis());
                        dialogInterface.dismiss();
                        break;
                    case 5: // CANCEL
                        dialogInterface.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The window settings are applied before show(). requestWindowFeature in particular must
        // run before the dialog's content is set up.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideUpDownAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * handlePincodeToggle calls this with null, and the view argument is never read. It passes 0
     * under the "type" extra.
     */
    public void openChangePincode(View view) {
        Intent pinActivity = new Intent(this, KantaPinActivity.class);
        pinActivity.putExtra("type", 0);
        startActivityForResult(pinActivity, PIN_REQUEST_CODE);
    }

    /**
     * getTrackDrawable needs API 16, hence the version check, and older devices keep the untinted
     * switch. MULTIPLY blends the main colour into the track, and clearing the filter brings back
     * the default look.
     */
    private void updateSwitchTint(boolean newvalue) {

        //Tint toggle switch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (newvalue) {
                pincodeToggle.getTrackDrawable().setColorFilter(
                        getResources().getColor(R.color.main_color_kanta), PorterDuff.Mode.MULTIPLY);
            } else {
                pincodeToggle.getTrackDrawable().clearColorFilter();
            }
        }
    }

    /**
     * Sets visibility first, then runs a 200 ms fade on both rows, in or out according to
     * newValue.
     */
    private void setPinSectionVisible(boolean newValue) {
        askPinView.setVisibility(newValue ? View.VISIBLE : View.GONE);
        changePinView.setVisibility(newValue ? View.VISIBLE : View.GONE);
        askPinView.startAnimation(AnimationFactory.createFadeAnimation(newValue, 200));
        changePinView.startAnimation(AnimationFactory.createFadeAnimation(newValue, 200));
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        updateTitle(application.isConnected(), "Pincode beveiliging");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PIN_REQUEST_CODE) {

            if (resultCode == KantaPinActivity.RESULT_PIN_CLOSED) {
                Log.d("PinLock", "Canceled pin activation");
                // When the switch was checked, setChecked(false) already runs
                // handlePincodeToggle(false) through the listener. The isPinEnabled check there
                // keeps this second call from deleting again.
                // An already enabled PIN stays as it is when the change-PIN screen is cancelled.
                if (!PinLockManager.getInstance().isPinEnabled()) {
                    pincodeToggle.setChecked(false);
                    handlePincodeToggle(false);
                }
            } else {
                Log.d("PinLock", "Pin activated");
                setPinSectionVisible(true);
                updateSwitchTint(true);
                enforceAppLock();
                showLoadingMessage("Kanta-pincode is geactiveerd.", false);
            }
        }
    }

    /**
     * Choices for how often the PIN is asked. The values are int milliseconds compared with ==
     * against the stored delay. The largest, 24 hours, is 86,400,000, well within int range.
     */
    private enum PIN_ASKED_INTERVALS {
        DIRECT("Direct", 0),
        OM_DE_TIEN_MINUTEN("Eenmaal per 10 minuten", (int) TimeUnit.MINUTES.toMillis(10)),
        OM_DE_DERTIG_MINUTEN("Eenmaal per 30 minuten", (int) TimeUnit.MINUTES.toMillis(30)),
        OM_HET_UUR("Eenmaal per uur", (int) TimeUnit.HOURS.toMillis(1)),
        OM_DE_VIERENTWINTIG_UUR("Eenmaal per 24 uur", (int) TimeUnit.HOURS.toMillis(24));

        private String label;
        private int intervalMillis;

        PIN_ASKED_INTERVALS(String label, int intervalMillis) {
            this.label = label;
            this.intervalMillis = intervalMillis;
        }

        public String getLabel() {
            return label;
        }

        public int getIntervalMillis() {
            return intervalMillis;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

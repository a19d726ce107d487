/*
 * Settings row that inflates pin_settings_view_layout into itself, opens the PIN settings screen
 * when tapped, and shows a check or a warning icon depending on whether the PIN is enabled. Before
 * that screen opens, the current enabled state is copied into PinLockManager's lock-active flag.
 * The icon changes only when the owner calls updateWarningIcon.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.PincodeSettingsActivity;
import nl.cyradex.kanta.manager.PinLockManager;

public class PinSettingsView extends RelativeLayout {

    ImageView warningIcon;
    public PinSettingsView(Context context) {
        super(context);
        initView();
    }

    public PinSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        // attach the pin settings layout.
        LayoutInflater.from(getContext()).inflate(R.layout.pin_settings_view_layout, this);
        // Null when the inflated layout has no pincode_warning view, which updateWarningIcon
        // allows for.
        warningIcon = (ImageView) findViewById(R.id.pincode_warning);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //store the current pin state before opening the pin settings
                PinLockManager.getInstance().setLockActive(PinLockManager.getInstance().isPinEnabled());
                // The settings screen is started from this view's context on every tap.
                Intent intent = new Intent(getContext(), PincodeSettingsActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
    public void updateWarningIcon(){
        // Without the icon view the method does nothing.
        if (warningIcon != null) {
            // An enabled PIN shows the check drawable; a disabled one shows the warning drawable.
            int resource = PinLockManager.getInstance().isPinEnabled()
                    ? R.drawable.check
                    : R.drawable.warning;

            warningIcon.setImageDrawable(getResources().getDrawable(resource));
        }
    }
}

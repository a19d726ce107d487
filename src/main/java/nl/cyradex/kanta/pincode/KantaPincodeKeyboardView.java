/*
 * A numeric keypad view for PIN entry that inflates its own key layout, restyles each key and
 * turns key clicks into KeyboardButtonEnum events for one listener. All constructors end in the
 * three-argument one, which inflates and binds the keys only when attributes are given and the
 * view is not in edit mode. bindButtons makes this view the click handler of every key, and
 * onClick maps the clicked id to an enum value. setKeyboardButtonClickedListener also hands the
 * listener to each key as its ripple-end listener, so the keys must be bound first.
 */
package nl.cyradex.kanta.pincode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.R;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener;
import com.github.orangegangsters.lollipin.lib.views.KeyboardButtonView;
import com.github.orangegangsters.lollipin.lib.views.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class KantaPincodeKeyboardView extends KeyboardView {

  /**
   * Context this view was created with
   */
  private Context context;

  /**
   * The twelve keys in binding order: digits 0 to 9, then button 10, then clear; null until
   * bindButtons runs.
   */
  private List<KeyboardButtonView> buttons;

  /**
   * Receives the events from onClick; while null, clicks are ignored.
   */
  private KeyboardButtonClickedListener clickListener;

  /**
   * Passes null attributes, so initFromAttributes inflates nothing and the key list stays null.
   */
  public KantaPincodeKeyboardView(Context context) {
    this(context, null);
  }

  public KantaPincodeKeyboardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The context is stored before initFromAttributes, which uses it for the theme and the inflater.
   */
  public KantaPincodeKeyboardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    // Initialize attributes
    initFromAttributes(attrs, defStyle);
  }

  /**
   * Get some attributes if any have been defined.
   *
   * @param attrs
   * 		Attribute set
   * @param defStyle
   * 		Attribute style to apply
   */
  private void initFromAttributes(AttributeSet attrs, int defStyle) {
    // If no attributes then we don't need to parse them
    if (attrs != null && !isInEditMode()) {
      // Get the values from the layout
      TypedArray attributes = context.getTheme()
          .obtainStyledAttributes(attrs, R.styleable.PinCodeView, defStyle, 0);
      attributes.recycle();

      LayoutInflater mInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // With this as root the layout is attached as children of this view and this view itself is
      // returned, so v and this are the same object.
      KeyboardView v = (KeyboardView) mInflater.inflate(nl.cyradex.kanta.R.layout.view_keyboard, this);

      this.bindButtons(v);
    }
  }

  private void bindButtons(KeyboardView v) {
    buttons = new ArrayList<>();

    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_0));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_1));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_2));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_3));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_4));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_5));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_6));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_7));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_8));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_9));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_10));
    buttons.add((KeyboardButtonView) v.findViewById(nl.cyradex.kanta.R.id.pin_code_button_clear));

    for (KeyboardButtonView btn : buttons) {
      btn.setOnClickListener(this);

      // Resize buttons
      LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
      // getDimension returns pixels, so the height is set in pixels; the cast drops any fraction.
      buttonLayoutParams.height = (int) getResources().getDimension(nl.cyradex.kanta.R.dimen.keyboard_button_height);
      btn.setPadding(0,0,0,0);
      btn.setLayoutParams(buttonLayoutParams);


      TextView buttonTextview = (TextView) btn.findViewById(nl.cyradex.kanta.R.id.keyboard_button_textview);
      buttonTextview.setTextColor(getResources().getColor(nl.cyradex.kanta.R.color.dark_text_color));
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)buttonTextview.getLayoutParams();
      // -1 is RelativeLayout.TRUE, which turns the centring rule on so the label sits in the
      // middle of the resized key.
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
      layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      // The unit is pixels because getDimension has already converted the value; a scaled unit
      // would scale it twice.
      buttonTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(nl.cyradex.kanta.R.dimen.keyboard_button_textsize));
      buttonTextview.setLayoutParams(layoutParams);

      // Assign display fields to buttons
      if (btn.getId() == nl.cyradex.kanta.R.id.pin_code_button_10 || btn.getId() == nl.cyradex.kanta.R.id.pin_code_button_clear) {
        btn.setBackgroundDrawable(getResources().getDrawable(nl.cyradex.kanta.R.drawable.textfield_border_gray));
      } else {
        btn.setBackgroundDrawable(getResources().getDrawable(nl.cyradex.kanta.R.drawable.textfield_border));
      }
    }
  }

  /**
   * A click on button 10 matches no branch and sends nothing.
   */
  @Override
  public void onClick(View view) {
    // Set button clicked
    if (clickListener != null) {

      int id = view.getId();

      if (id == nl.cyradex.kanta.R.id.pin_code_button_0) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_0);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_1) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_1);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_2) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_2);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_3) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_3);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_4) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_4);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_5) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_5);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_6) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_6);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_7) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_7);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_8) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_8);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_9) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_9);

      } else if (id == nl.cyradex.kanta.R.id.pin_code_button_clear) {
        clickListener.onKeyboardClick(KeyboardButtonEnum.BUTTON_CLEAR);

      }
    }
  }

  /**
   * The loop dereferences buttons, so this must follow a construction that bound the keys.
   */
  @Override
  public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
    clickListener = listener;
    for (KeyboardButtonView btn : buttons) {
      btn.setOnRippleAnimationEndListener(clickListener);
    }
  }
}

package nl.cyradex.kanta.callback2;

import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

/**
 * Implementations get the swiped view holder and show or reset its state.
 */
public interface ConversationCallback {
    void setView(SwipeCheckableViewHolder sch);

    void showMessage(String string);

    void reset();
}

/*
 * Callbacks for view registration, timeout-task requests keyed by a string, and changes in whether
 * the list is empty.
 */
package nl.cyradex.kanta.callback2;

import nl.cyradex.kanta.view.SwipeCheckableViewHolder;

public interface ConversationCallback {
    void onViewRegistered(SwipeCheckableViewHolder sch);

    void createTimeoutTask(String string);

    void onListEmptyChanged();
}

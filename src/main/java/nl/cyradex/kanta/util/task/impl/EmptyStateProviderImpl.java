/*
 * Builds the state shown when the contact list has nothing to display and hands it to the caller's
 * callback. The EmptyState is lazy: its message and its visibility are worked out each time they
 * are asked for, from the current ServiceManager and ParticipantManager state, not when provide
 * runs. The context is injected by AndroidAnnotations and is needed to resolve the string
 * resources.
 */
package nl.cyradex.kanta.util.task.impl;

import android.content.Context;

import com.google.common.base.Function;

import java.util.Collections;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.util.task.EmptyState;
import nl.cyradex.kanta.util.task.EmptyStateProvider;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class EmptyStateProviderImpl implements EmptyStateProvider {

    @RootContext
    Context context;

    @Override
    @Background
    public void provide(Function<EmptyState, Void> callback) {
        callback.apply(
            new EmptyState() {
                @Override
                public String getMessage() {
                    return getEmptyMessage();
                }

                @Override
                public boolean shouldShow() {
                    // True only when there are no participants of either the normal or the
                    // address-book type.
                    return !ParticipantManager
                        .getInstance()
                        .hasParticipants(ParticipantType.NORMAL, ParticipantType.ADDRESSBOOK_PARTICIPANT);
                }
            }
        );
    }

    private String getEmptyMessage() {
        // At least one contact-search service selects the text that mentions the service; a count
        // of zero falls through to the plain no-data text.
        if (ServiceManager.getInstance().countServices(Collections.singletonList(ServiceFlag.CONTACT_SEARCH)) > 0) {
            return context.getResources().getString(R.string.fragments_contacts_no_data_but_service);
        }

        return context.getResources().getString(R.string.fragment_contacts_no_data);
    }
}

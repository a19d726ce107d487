package nl.cyradex.kanta.activity;

import android.app.Activity;

import java.nio.file.Paths;

import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.model.ServiceState;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

/** Test helper: the address-book service on the stand-in server, and subscribing to it as a user does (J13). */
final class AddressBookScreens {

    private AddressBookScreens() {
    }

    /** From the main screen: J13 as a user does it (AppHost.subscribe); returns to the main screen once the service is active. */
    static AddressBookPeer subscribe(AppHost host) throws Exception {
        AddressBookPeer book = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        Activity main = host.activity;
        host.subscribe(book.qrContent());
        host.waitFor("the active address book", () -> ServiceRequestManager.getInstance().hasContactService()
                && ServiceRequestManager.getInstance().getContactService().getServiceState() == ServiceState.ACTIVE);
        host.activity.onBackPressed();
        host.back(main);
        return book;
    }
}
